/*
 * Checked exception that carries an optional integer status code along with the usual message and
 * cause. Constructors that take no code leave it at -1.
 */
package com.tellelin.framework;

public class MAppException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * -1 means no status code was given. Only the constructors that take statusCode, and
     * setStatusCode, change it.
     */
    private int statusCode = -1;

    public MAppException() {
        super();
    }

    public MAppException(int statusCode) {
        this.statusCode = statusCode;
    }

    public MAppException(Exception e) {
        super(e);
    }

    public MAppException(String detailMessage) {
        super(detailMessage);
    }

    public MAppException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public MAppException(String detailMessage, Exception ex) {
        super(detailMessage, ex);
    }

    public MAppException(String detailMessage, Exception ex, int statusCode) {
        super(detailMessage, ex);
        this.statusCode = statusCode;
    }

    public MAppException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MAppException(Throwable throwable) {
        super(throwable);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
