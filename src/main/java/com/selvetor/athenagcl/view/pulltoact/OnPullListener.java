/*
 * Declares callbacks for the stages of a pulled menu, and LazyRootViewMenuListener gives each an
 * empty body so a subclass overrides only the ones it needs.
 */
package com.selvetor.athenagcl.view.pulltoact;

public interface OnPullListener {
    public static class LazyRootViewMenuListener implements OnPullListener {
        public void onMenuStartMoving() {
        }

        public void onMenuOpened() {
        }

        public void onMenuClosed() {
        }

        public void onMenuStartOpening() {
        }

        public void onMenuStartClosing() {
        }
    }

    public void onMenuStartMoving();

    public void onMenuOpened();

    public void onMenuClosed();

    public void onMenuStartOpening();

    public void onMenuStartClosing();
}
