/*
 * Shows a one-button alert dialog with an optional title and a message, optionally only once per
 * setting key. When the setting name is non-empty, show() reads a boolean under that key from the
 * private "CleverListSettings" preferences and returns early if it is true. Otherwise it stores
 * true and then builds the dialog. An empty title or setting name means no title and no once-only
 * check.
 */
package de.qualeTia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class ToolTip {
    private Context content;
    private String title;
    private String text;

    private String settingName;
    private SharedPreferences settings;

    public ToolTip(Context context)
    {
        this.content = context;
        setTitle("");
        setText("");
        setSettingName("");
    }

    public ToolTip(String text_to_show, Context context)
    {
        this.setText(text_to_show);
        setTitle("");
        setSettingName("");

        this.content = context;
    }

    public ToolTip(String title_to_show, String text_to_show, Context context)
    {
        this.title = title_to_show;
        this.text = text_to_show;
        setSettingName("");

        this.content = context;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void show()
    {
        // An empty setting name skips the preference check, so the dialog appears on every call.
        if(!getSettingName().equals(""))
        {
            settings = content.getSharedPreferences("CleverListSettings", Context.MODE_PRIVATE);

            boolean hasShown = settings.getBoolean(getSettingName(), false);

            if(hasShown)
            {
                return;
            }
            else
            {
                // The flag is committed before the dialog is built, so later calls with this
                // setting name return early even if this dialog never appears.
                settings.edit().putBoolean(settingName, true).commit();
            }
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(content);

        // With an empty title the builder gets no title, giving a message-only dialog.
        if(!getTitle().equals(""))
        {
            alertBuilder.setTitle(getTitle());
        }

        alertBuilder.setMessage(getText());
        alertBuilder.setPositiveButton("OK", null);

        alertBuilder.show();
    }

}
