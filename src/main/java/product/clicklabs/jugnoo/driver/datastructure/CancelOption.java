/*
 * One cancel reason, with whether the driver has checked it.
 */
package product.clicklabs.jugnoo.driver.datastructure;

public class CancelOption {
    public String name;
    public boolean checked;

    public CancelOption(String name) {
        this.name = name;
    }
}
