/*
 * Single callback that reports the outcome of a registration as an integer status code.
 */
package it.fenronor.lanottedellataranta.delegate;

public interface RegistrationDelegate {
    void registrationTaskResult(int statusCode);
}
