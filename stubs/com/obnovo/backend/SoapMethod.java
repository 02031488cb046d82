// Part of the stand-in back-end (stands in for the transport company's server): one method it answers.
package com.obnovo.backend;

import java.util.Map;

/**
 * Answers one SOAP method (params: the method element's children by local name; the returned
 * text goes in its Result element) or one GET path (params: the query; the returned text is JSON).
 */
public interface SoapMethod {
    String call(Backend backend, Map<String, String> params) throws Exception;
}
