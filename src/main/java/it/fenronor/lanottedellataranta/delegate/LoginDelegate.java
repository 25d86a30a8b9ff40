/*
 * Single callback that reports the outcome of a login as an integer status code.
 */
package it.fenronor.lanottedellataranta.delegate;

public interface LoginDelegate {
    void loginTaskResult(int statusCode);
}
