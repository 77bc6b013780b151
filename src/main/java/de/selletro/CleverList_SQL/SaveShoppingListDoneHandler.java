/*
 * Collects the results of the per-product uploads of a whole shopping list. Every message,
 * whatever its code, increments the list's counterSavedToMySql, and once the count equals the list
 * size the wait dialog is dismissed. Toasts appear only for the final message, while code 2 turns
 * server sync off each time it arrives.
 */
package de.selletro.CleverList_SQL;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;
import de.selletro.ShoppingList.ShoppingList;

public class SaveShoppingListDoneHandler extends Handler
{
    private Context content;
    private ShoppingList shoppingList;

    public SaveShoppingListDoneHandler(ShoppingList shoppingList, Context content)
    {
        this.content = content;
        this.shoppingList = shoppingList;
    }

    public void handleMessage(Message msg)
    {
        // Counting happens before the switch, so failures advance the count too. The dialog closes
        // only when the count hits size() exactly, so the count must start at 0 with one message
        // per product.
        shoppingList.counterSavedToMySql++;

        if (shoppingList.counterSavedToMySql == shoppingList.size())
        {
            shoppingList.waitDialog.dismiss();

        }

        switch (msg.what)
        {

            case 0:
                if (shoppingList.counterSavedToMySql == shoppingList.size())
                {
                    Toast.makeText(
                            content,
                            content.getString(R.string.Successfully_transfered),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (shoppingList.counterSavedToMySql == shoppingList.size())
                {
                    Toast.makeText(
                            content,
                            "SaveShoppingListDone: "
                                    + content.getString(R.string.access_denied),
                            Toast.LENGTH_SHORT).show();
                }
                CleverListSettings settings = new CleverListSettings(content);
                settings.setServerSync(false);
                break;
        }
    }
}
