/*
 * Wraps a payment result map and keeps only its resultStatus entry; a null map leaves the status
 * null.
 */
package net.elnofen.communityclient.Bean;

import java.util.Map;

public class AuthResult {
    private String resultStatus;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
