/*
 * Carries a destination latitude and longitude as strings. They are set only by the constructor,
 * because no setters exist, and are read back through the two getters.
 */
package com.obnovo.model;

public class ChatActivityMapDirectionEvent {

    String destLatitude;
    String destLongitude;

        public ChatActivityMapDirectionEvent(String destLatitude, String destLongitude) {
            this.destLatitude = destLatitude;
            this.destLongitude = destLongitude;
        }

    public String getDestLatitude() {
        return destLatitude;
    }

    public String getDestLongitude() {
        return destLongitude;
    }
}
