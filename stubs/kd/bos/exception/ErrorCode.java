// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.exception;

public class ErrorCode {
    private final String code;

    public ErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
