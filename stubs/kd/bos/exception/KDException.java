// Stand-in for the host platform (kd.bos), which no registry serves: only the members this project calls.
package kd.bos.exception;

/**
 * The message is the first argument, or the error code when there is none.
 */
public class KDException extends RuntimeException {

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args.length > 0 ? String.valueOf(args[0]) : errorCode.getCode(), cause);
    }
}
