/*
 * Shows a titled screen whose list holds a progress bar, started as the screen is built, with a
 * popup offering one OK command. That command, like any event passed to onProperty, stops the bar
 * and shows this screen through Device.current().
 */
package unnamed;

public final class ProgressScreen extends MenuScreen implements PropertyListener {

    private static ResourceStrings resources = ResourceStrings.getInstance();

    private TextItem okButton = new TextItem(resources.getString(1));
    private ItemList contentPanel = new ItemList(true, false);
    public ProgressBar progressBar = new ProgressBar(resources.getString(4), false, -1, 2);

    public ProgressScreen(String titleText, MenuScreen prev) {
        super();
        Panel panel = new Panel("");
        setPopup(panel);
        panel.addItem(okButton);
        setTitle(titleText);
        addWidget(contentPanel);
        contentPanel.append(progressBar);
        progressBar.start();
        super.parent = prev;
    }

    public void onItemActivated(Widget widget) {
        if(widget == okButton) {
            dismiss();
            Device.current().show(this);
        }
    }

    private void dismiss() {
        progressBar.stop();
        Device.current().show(this);
    }

    /**
     * Every event stops the bar, whatever its name or value; the work runs under the Device lock,
     * and any exception is printed rather than passed on.
     */
    public void onProperty(String name, Object value) {
        try {
            Device.lock();
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Device.unlock();
        }
    }
}
