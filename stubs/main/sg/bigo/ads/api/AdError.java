// Stand-in for the Bigo ads SDK (sg.bigo.ads.api): a load or show error.
package sg.bigo.ads.api;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
