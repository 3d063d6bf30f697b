package product.clicklabs.jugnoo.driver.retrofit.model;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the U_L and L_I tags that PlanInfo writes for lists: each item on its own line after a bullet.
 */
public class CustomTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("L_I")) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
                output.append("\u2022 ");
            }
        } else if (tag.equalsIgnoreCase("U_L") && !opening) {
            output.append('\n');
        }
    }
}
