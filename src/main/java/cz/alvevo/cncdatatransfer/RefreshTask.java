/*
 * A Runnable that calls refreshFolder on the browser it was given.
 */
package cz.alvevo.cncdatatransfer;

class RefreshTask implements Runnable {
    final FileListAdapter browser;

    RefreshTask(FileListAdapter browser) {
        this.browser = browser;
    }

    @Override public void run() {browser.refreshFolder();}
}
