/*
 * Single-method callback whose start takes no arguments and returns nothing.
 */
package privevel.pixely;

public interface OnAdFinished {

    public void start();
}
