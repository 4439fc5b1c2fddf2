package in.prirero.messenger.ui.support;

/**
 * One spinner entry: the text shown and a code sent for it. The display fields (Image, W, H,
 * Color, ColorBack, Sizetext) are read by AdapterSpanWidthImage; Image "0" means no image.
 */
public class StatusBean {
    public String status = "";
    public String statusCode = "";
    public String Image = "0";
    public int W = 0, H = 0;
    public String Color = "#000000";
    public String ColorBack = "#FFFFFF";
    public float Sizetext = 14;

    public StatusBean(String status, String statusCode) {
        this.status = status;
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
