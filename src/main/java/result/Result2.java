/*
 * A mutable result holder filled by one of the setters after a device exchange. Until then it
 * reads as a failure with code -99, an empty message and null data.
 */
package result;

/**
 * Outcome of one exchange with a device: code 0 with the data on success, otherwise a non-zero
 * code (-99 unless the failure names its own) and a message.
 */
public class Result2<T> {
    private T data;
    private int code = -99;
    private String message = "";

    /**
     * Setting data marks success by setting the code to 0.
     */
    public void setData(T data) {
        // Calling setData after setError turns the result into a success but keeps the earlier
        // message. setError doesn't clear the data either.
        this.data = data;
        this.code = 0;
    }

    public void setError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * A failure that names no code of its own gets -99.
     */
    public void setError(String message) {
        setError(-99, message);
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
