/*
 * Shows the categories of a CategoryDatabase in a single-choice list and lets the user add or
 * delete categories through dialogs. onCreate finds the views, opens the file
 * "categoryDatabase.xml" in the folder given by CleverListSettings, and fills the list. After
 * every add or delete, loadListViewCategoryList reloads the database and rebuilds the list. A tap
 * on a row stores that row's Category in selectedCategory. The delete confirmation later passes
 * that stored value to the database, so deletion acts on the last tapped row.
 */
package de.selletro.CleverList_CategoryListManagerActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import de.selletro.CategoryDatabase.Category;
import de.selletro.CategoryDatabase.CategoryDatabase;
import de.selletro.CleverList.CleverListSettings;
import de.selletro.CleverList_free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryListManagerActivity extends Activity {
	private Button buttonOkCategoryList;
	private Button buttonAddCategoryList;
	private Button buttonDeleteCategoryList;
	private Button buttonEditCategoryList;
	private ListView listViewCategoryList;
	private File externalStorage;
	private CategoryDatabase categoryDatabase;
	/**
	 * Last Category tapped in the list; it is set only by ListViewShoppingListsClicker and is null
	 * until a row has been tapped.
	 */
	private Category selectedCategory;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorymanageractivity);
		// getting UI elements
		listViewCategoryList = (ListView)findViewById(R.id.listViewCategoryLists);
		// Single choice mode marks one row at a time as chosen, which matches the single
		// selectedCategory that delete acts on.
		listViewCategoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		buttonOkCategoryList = (Button)findViewById(R.id.buttonOkCategoryList);
		buttonAddCategoryList = (Button)findViewById(R.id.buttonAddCategoryList);
		buttonEditCategoryList = (Button)findViewById(R.id.buttonEditCategoryList);
		buttonDeleteCategoryList = (Button)findViewById(R.id.buttonDeleteCategoryList);

		// defining click behaviour
		listViewCategoryList.setOnItemClickListener(new ListViewShoppingListsClicker());
		
		// resolve file path
		externalStorage = Environment.getExternalStorageDirectory();
		String databasePath = new CleverListSettings(this).getApplicationFolder();
		// The database must be created before loadListViewCategoryList runs, since that method
		// calls load on it.
		categoryDatabase = new CategoryDatabase(this, databasePath, "categoryDatabase.xml");
		loadListViewCategoryList();
		
		// defining button OK behaviour
		buttonOkCategoryList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		// defining button delete behaviour
		buttonDeleteCategoryList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CategoryListManagerActivity.this);
			    // setCancelable(false) keeps the dialog open until Yes or No is pressed; back or
			    // an outside tap does not dismiss it.
			    builder.setMessage(getString(R.string.delete_category_really))
			    	   .setCancelable(false)
			    	   .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // After deleting, the whole list is rebuilt from the reloaded
			            	   // database rather than the row being removed from the adapter.
			            	   categoryDatabase.delete(getSelectedCategory());
			            	   loadListViewCategoryList();
			               }
			           })
			           .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			           });
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		});
		// defining button edit behaviour
		buttonEditCategoryList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("CleverList", "Button edit Categorylist clicked");
			}
		});
		
		// defining button add behaviour
		buttonAddCategoryList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CategoryListManagerActivity.this);
				builder.setTitle(getString(R.string.Category));
				final AutoCompleteTextView inputCategory = new AutoCompleteTextView(CategoryListManagerActivity.this);

				categoryDatabase.getCategoryNameList();
				// Dropdown of existing category names; with threshold 1, suggestions appear once
				// one character is typed, e.g. typing "F" offers every name the adapter's filter
				// matches for that prefix.
				ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(CategoryListManagerActivity.this, 
						android.R.layout.simple_dropdown_item_1line, categoryDatabase.getCategoryNameList());
				inputCategory.setThreshold(1);
				inputCategory.setAdapter(stringArrayAdapter);
				builder.setView(inputCategory);
				
				// defining button behaviour
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String categoryName = inputCategory.getText().toString();
								// The entered text is passed to addCategory as typed, and the list
								// is then rebuilt from the reloaded database.
								categoryDatabase.addCategory(categoryName);
								loadListViewCategoryList();
								// Hides the soft keyboard opened for the text field, located
								// through the field's window token.
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inputCategory.getWindowToken(), 0);
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});

				builder.show();

			}
		});
		
	}
	
	private Category getSelectedCategory(){
		return selectedCategory;
	}
	
	private void setSelectedCategory(Category category){
		selectedCategory = category;
	}
	

	/**
	 * Row click listener that fetches the Category at the clicked position from whatever adapter
	 * the list currently holds.
	 */
	class ListViewShoppingListsClicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CategoryListManagerActivity.this.setSelectedCategory((Category)listViewCategoryList.getAdapter().getItem(position));					
		}
	}	
	
	/**
	 * Rebuilds the list by reloading the database, setting a fresh adapter and adding each
	 * Category from getCompleteCategoryList in its order. Returns at once if the list view has not
	 * been found yet.
	 */
	public void loadListViewCategoryList() {
		if(listViewCategoryList == null){
			return;
		}
		categoryDatabase.load();
		CategoryListManagerEntryAdapter adapter = new CategoryListManagerEntryAdapter(this, R.layout.category_list_item);
		// The adapter is attached before items are added; each ArrayAdapter.add notifies the list,
		// so rows show up as they are added.
		listViewCategoryList.setAdapter(adapter);
		List<Category> categoryList = categoryDatabase.getCompleteCategoryList();
		for(Category category : categoryList){
			adapter.add(category);
		}
	}
	

	
	
}
