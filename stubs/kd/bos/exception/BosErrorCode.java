// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode parse = new ErrorCode("bos.parse");
}
