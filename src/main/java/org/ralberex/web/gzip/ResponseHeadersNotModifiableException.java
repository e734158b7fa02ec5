/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package org.ralberex.web.gzip;

public class ResponseHeadersNotModifiableException extends RuntimeException {

  public ResponseHeadersNotModifiableException(String s) {
    super(s);
  }
}
