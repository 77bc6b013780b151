/*
 * Renders each Category as a list row showing its name and color code, using a layout resource
 * given to the constructor. getView reuses the recycled row view the ListView passes in, or
 * inflates a new one when there is none. The row's two TextViews are cached in a ViewHolder stored
 * as the view's tag, so a reused row skips the findViewById lookups.
 */
package de.selletro.CleverList_CategoryListManagerActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.selletro.CategoryDatabase.Category;
import de.selletro.CleverList_free.R;

public final class CategoryListManagerEntryAdapter extends ArrayAdapter<Category> {
        /**
         * Layout inflated for each new row; it must contain views with ids textViewCategoryName
         * and textViewColorCode.
         */
        private final int shoppingListItemLayoutResource;

        public CategoryListManagerEntryAdapter(final Context context, final int shoppingListItemLayoutResource) {
                // Resource 0 goes to the superclass because getView inflates rows itself; the
                // adapter starts empty and the caller adds items.
                super(context, 0);

                this.shoppingListItemLayoutResource = shoppingListItemLayoutResource;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View workingView = getWorkingView(convertView);
                final ViewHolder viewHolder = getViewHolder(workingView);
                final Category category = getItem(position);
                viewHolder.textViewCategoryName.setText(category.getName());
                viewHolder.textViewColorCode.setText(category.getColorCode());
                return workingView;
        }

        private View getWorkingView(final View convertView) {
                View workingView = convertView;

                if (null == workingView) {
                        final Context context = getContext();
                        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // Inflating with a null parent means the layout_ attributes on the row
                        // layout's root are not applied against the list.
                        workingView = inflater.inflate(shoppingListItemLayoutResource, null);
                }

                return workingView;
        }
        
        private ViewHolder getViewHolder(final View workingView) {
                final Object tag = workingView.getTag();
                ViewHolder viewHolder = null;

                // A missing tag, or one that is not a ViewHolder, means the view has not been set
                // up yet, so the views are looked up once and cached on it.
                if ((null == tag) || !(tag instanceof ViewHolder)) {
                        viewHolder = new ViewHolder();
                        viewHolder.textViewCategoryName = (TextView)workingView.findViewById(R.id.textViewCategoryName);
                        viewHolder.textViewColorCode = (TextView)workingView.findViewById(R.id.textViewColorCode);
                	workingView.setTag(viewHolder);

                } else {
                        viewHolder = (ViewHolder)tag;
                }

                return viewHolder;
        }

        /**
         * Cache of one row's text views, kept as that row view's tag.
         */
        private static class ViewHolder {
                public TextView textViewCategoryName;
                public TextView textViewColorCode;
        }
}
