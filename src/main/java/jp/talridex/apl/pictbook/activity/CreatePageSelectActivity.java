/*
 * Shows the pages of one book as a list in which page rows alternate with blank slot rows, and
 * lets the user open, insert, edit, delete and reorder pages. onCreate and requestCursorUpdate
 * both rebuild the rows through readPage, which queries DBManager, tags each page with a state
 * from getPageState and records the last page number in bookPageNo. Row clicks, the options menu
 * and the edit-dialog callback start CreatePageActivity or NewPageRegisterActivity for a result,
 * and any result coming back makes onActivityResult reload the list with a fresh adapter. Deleting
 * a page removes its image, movie and sound files, then its database rows, then renumbers the
 * remaining pages.
 */
package jp.talridex.apl.pictbook.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.talridex.apl.pictbook.R;
import jp.talridex.apl.pictbook.db.DBManager;
import jp.talridex.apl.pictbook.dialog.DialogPressListener;
import jp.talridex.apl.pictbook.dialog.EditDialogPressListener;
import jp.talridex.apl.pictbook.dialog.MpbConfilmDialog;
import jp.talridex.apl.pictbook.dialog.PageMoveDialog;
import jp.talridex.apl.pictbook.dialog.PageMoveDialogPressListener;
import jp.talridex.apl.pictbook.listadapter.CreatePageListAdapter;
import jp.talridex.apl.pictbook.listadapter.CreatePageListItem;
import jp.talridex.apl.pictbook.listadapter.PageDataInfo;
import jp.talridex.apl.pictbook.listadapter.TemplateInfo;
import jp.talridex.apl.pictbook.log.LogManager;
import jp.talridex.apl.pictbook.util.ConfigManager;
import jp.talridex.apl.pictbook.util.FileUtil;

/**
 * Also receives button presses from dialogs: the two-argument onClick from a DialogInterface, and
 * the three-argument onClick with the edit dialog's button codes and the list position of the
 * pressed row.
 */
public class CreatePageSelectActivity extends SdCheckActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener, ListUpdateListener {
	private ListView selectPageList = null;
	private CreatePageListAdapter adapter = null;
	/**
	 * Row layout is slot, page, slot, page, ..., slot, so n pages give 2n+1 rows; for example, 2
	 * pages give [slot, p1, slot, p2, slot], with pages at odd positions 1 and 3.
	 */
	private List<CreatePageListItem> list = null;

	private final static int MENU_ID_INSERT = 2;
	private final static int MENU_ID_ADD_PAGE_MODE = 3;

	/**
	 * Becomes -1 when the intent lacks the book id extra, and stays 0 when there is no intent at
	 * all.
	 */
	private int bookId = 0;
	/**
	 * Page number of the last page in query order, or 0 when there are none; used as the next page
	 * number for a menu insert and passed to the move dialog.
	 */
	private int bookPageNo = 0;
	/**
	 * Request code handed to the delete confirmation dialog.
	 */
	public static final int REQUEST_CONFILM_DELETE = 423;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogManager.d("PageSelectActivity.onCreate", "START");
		
	    super.onCreate(savedInstanceState);
	    // Window features have to be requested before setContentView installs the layout.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_create_select_page);
	    Intent intent = getIntent();
	    if (intent != null) {
	    	bookId = intent.getIntExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, -1);
	    }
		LogManager.d("", "bookId="+bookId);
	    // readPage clears and fills this list, so it must exist before the call below.
	    list = new ArrayList<CreatePageListItem>();
		selectPageList = (ListView) findViewById(R.id.createSelectPageList);

		// ページ一覧の作成
		readPage();

		adapter = new CreatePageListAdapter(this, R.layout.listitem_createselectpage, list);
		selectPageList.setAdapter(adapter);

		selectPageList.setOnItemClickListener(this);

		if (ConfigManager.get(getApplicationContext()).getBoolean(ConfigManager.CONFIG_ISTOAST, true)) {
			Toast.makeText(this, getResources().getText(R.string.toast_page), Toast.LENGTH_SHORT).show();
		}

		LogManager.d("", "list.size()="+list.size());
		// A size below 2 means only the leading slot row is present, i.e. the book has no pages,
		// so the empty message is shown instead of the list.
		if (list.size() < 2) {
			selectPageList.setVisibility(View.GONE);
			TextView emptyView = (TextView) findViewById(R.id.createSelectPageListEmpty);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			selectPageList.setVisibility(View.VISIBLE);
			TextView emptyView = (TextView) findViewById(R.id.createSelectPageListEmpty);
			emptyView.setVisibility(View.GONE);
		}
		LogManager.d("PageSelectActivity.onCreate", "END");
	}

	private void readPage(){
		LogManager.i("LOGLOG", ">>>>>readPage bookId is "+ bookId);
		// A null result is treated the same as an empty one: only the single slot row remains and
		// bookPageNo is reset to 0.
		List<CreatePageListItem> pageList = DBManager.selectPages(getApplicationContext(), bookId);
		list.clear();
		String text = "";
        // Leading slot row; it keeps page rows at odd positions, which onItemClick relies on.
        list.add(new CreatePageListItem(text, 0, 0));
		if (pageList != null) {
			LogManager.i("LOGLOG", "list.size()= " + pageList.size());
			for (int i=0; i<pageList.size(); i++) {
				int pageId = pageList.get(i).getPageId();
				int tempId = pageList.get(i).getTempId();
				LogManager.i("", "pageId= " + pageId);
				LogManager.i("", "pageNo= " + pageList.get(i).getPageNo());
				LogManager.i("", "tempId= " + tempId);

				List<PageDataInfo> pageDataInfo = DBManager.selectPageDataInfoList(
						getApplicationContext(), bookId, pageId);
				TemplateInfo tempInfo = DBManager.selectTemplateInfo(
						getApplicationContext(), bookId, String.valueOf(tempId));
				// Each page costs two extra queries, one for its data rows and one for its
				// template.
				pageList.get(i).setPageState(getPageState(pageDataInfo, tempInfo));
				list.add(pageList.get(i));
				list.add(new CreatePageListItem(text, 0, 0));
			}
			if (pageList.size() > 0) {
				bookPageNo = pageList.get(pageList.size()-1).getPageNo();
			} else {
				bookPageNo = 0;
			}
		} else {
			bookPageNo = 0;
		}
	}

	/**
	 * Checks run in this order: a missing template gives NO_TEMPLATE; otherwise a data row count
	 * that differs from the template's part count gives WARNING, e.g. 2 rows against 3 parts;
	 * otherwise any part id the template does not accept gives WARNING; only when all pass is the
	 * state NORMAL. Both arguments must be non-null.
	 */
	private CreatePageListItem.PageState getPageState(List<PageDataInfo> pageDataInfo, TemplateInfo tempInfo) {
		int cnt = pageDataInfo.size();
		LogManager.i("", "pageDataInfo.size()=" + cnt);
		for (int i = 0; i < cnt; i++) {
			LogManager.i("", "pageDataInfo.get("+ i + ").getSpartsId()=" + pageDataInfo.get(i).getSpartsId());
		}
		LogManager.i("", "tempInfo.getCountSparts()=" + tempInfo.getCountSparts());

		if (tempInfo.isNotFoundFlag()) {
			LogManager.i("", "PageState=" + CreatePageListItem.PageState.NO_TEMPLATE);
			return CreatePageListItem.PageState.NO_TEMPLATE;
		}

		if (cnt != tempInfo.getCountSparts()) {
			LogManager.i("", "PageState=" + CreatePageListItem.PageState.WARNING);
			return CreatePageListItem.PageState.WARNING;
		}

		for (int i = 0; i < cnt; i++) {
			if(!tempInfo.equalsSpartsId(pageDataInfo.get(i).getSpartsId())) {
				LogManager.i("", "PageState=" + CreatePageListItem.PageState.WARNING);
				return CreatePageListItem.PageState.WARNING;
			}
		}

		LogManager.i("", "getWarn = false");
		return CreatePageListItem.PageState.NORMAL;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Odd positions are pages; in add mode, taps on page rows do nothing.
		if (position%2 == 1) {
			if (!adapter.isAddModeFlag()) {
				LogManager.d("### ###", "GO CreatePageActivity ");
				CreatePageListItem item = list.get(position);
				int pageId = item.getPageId();
				LogManager.d("", "bookId="+bookId);
				LogManager.d("", "pageId="+pageId);
				Intent intent = new Intent(this, CreatePageActivity.class);
				intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
				intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_ID, (long)pageId);
				intent.setAction(Intent.ACTION_VIEW);
				this.startActivityForResult(intent, 1);
			}
		} else {
			// Slot at position 2k inserts page k+1: position 0 gives page 1, before the first
			// page, and position 4 gives page 3, between pages 2 and 3.
			int pageNo = position/2+1;
			Intent intent = new Intent(this, NewPageRegisterActivity.class);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, pageNo);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			// Flag 1 asks the register screen to create a page; the edit path below passes 0.
			intent.putExtra(ActivityConstant.EXTRA_CREATE_NEW_PAGE_FLAG, 1);
			intent.setAction(Intent.ACTION_VIEW);
			this.startActivityForResult(intent, 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_INSERT , 0,	getString(R.string.createPageSelectActivity_create));
		menu.add(0, MENU_ID_ADD_PAGE_MODE , 0,	getString(R.string.createPageSelectActivity_add));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		LogManager.d(getClass().toString(), "list.size=" + list.size());

		// Add mode is hidden while the list holds only the slot row, i.e. the book has no pages.
		if (list == null || list.size() <=1) {
			MenuItem addMenu = menu.findItem(MENU_ID_ADD_PAGE_MODE);
			addMenu.setVisible(false);
		} else {
			MenuItem addMenu = menu.findItem(MENU_ID_ADD_PAGE_MODE);
			addMenu.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_INSERT:
				Intent intent = new Intent(this, NewPageRegisterActivity.class);
				// Menu insert always appends after the last page.
				intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, bookPageNo + 1);
				intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
				intent.putExtra(ActivityConstant.EXTRA_CREATE_NEW_PAGE_FLAG, 1);
				intent.setAction(Intent.ACTION_VIEW);
				this.startActivityForResult(intent, 1);
				break;
			case MENU_ID_ADD_PAGE_MODE:
				// Toggles add mode on the current adapter and redraws the rows; the hint toast
				// appears only when turning it on.
				if (adapter.isAddModeFlag()) {
					adapter.setAddModeFlag(false);
				} else {
					adapter.setAddModeFlag(true);
					if(ConfigManager.get(getApplicationContext()).getBoolean(ConfigManager.CONFIG_ISTOAST, true)) {
						Toast.makeText(this,
								getResources().getText(R.string.toast_add_page),
								Toast.LENGTH_SHORT).show();
					}
				}
				adapter.notifyDataSetChanged();
				break;
		}
		// Returns false whichever item was chosen.
		return false;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Opens the page editor without book or page extras, using request code 3.
		Intent intent_s = new Intent(this, CreatePageActivity.class);
		intent_s.setAction(Intent.ACTION_VIEW);
		this.startActivityForResult(intent_s, 3);
	}



	/**
	 * Request and result codes are ignored, so returning from any started screen reloads the
	 * pages.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 画面が戻ってきたら、リストの更新を行う
		requestCursorUpdate();
	}

	public void requestCursorUpdate() {
		list.clear();
		readPage();

		// A new adapter replaces the old one, so the old adapter's add-mode flag is not carried
		// over.
		adapter = new CreatePageListAdapter(this, R.layout.listitem_createselectpage, list);
		selectPageList.setAdapter(adapter);

		if (list.size() < 2) {
			selectPageList.setVisibility(View.GONE);
			TextView emptyView = (TextView) findViewById(R.id.createSelectPageListEmpty);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			selectPageList.setVisibility(View.VISIBLE);
			TextView emptyView = (TextView) findViewById(R.id.createSelectPageListEmpty);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * parentNum indexes list directly, so the page id and number come from whatever row is at that
	 * position.
	 */
	public void onClick(int requestNo, int which, final int parentNum) {
		CreatePageListItem item = list.get(parentNum);
		final int pageId = item.getPageId();
		final int pageNo = item.getPageNo();
		LogManager.d("", "bookId="+bookId);
		LogManager.d("", "pageId="+pageId);
		LogManager.d("", "pageNo="+pageNo);

		// 開く
		if (which == EditDialogPressListener.BUTTON_MOVE ){
			Intent intent = new Intent(this, CreatePageActivity.class);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_ID, (long)pageId);
			intent.setAction(Intent.ACTION_VIEW);
			this.startActivityForResult(intent, 1);
		}

        // This chain is separate from the open check above; a BUTTON_MOVE press is still tested
        // against the three branches below.
        if (which == EditDialogPressListener.BUTTON_EDIT ){
        	LogManager.i("LOGLOG", "BUTTON_EDIT");
			Intent intent = new Intent(this, NewPageRegisterActivity.class);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_PAGE_NO, pageNo);
			intent.putExtra(ActivityConstant.EXTRA_SELECT_BOOK_ID, bookId);
			intent.putExtra(ActivityConstant.EXTRA_CREATE_NEW_PAGE_FLAG, 0);
			intent.setAction(Intent.ACTION_VIEW);
			this.startActivityForResult(intent, 1);
        } else if (which == EditDialogPressListener.BUTTON_DELETE ){
        	LogManager.i("LOGLOG", "BUTTON_DELETE");
        	// The page's data rows are read before deletePage runs, because the file names to
        	// delete come from those rows; updatePageNoDel then shifts the numbers of the pages
        	// after the deleted page, and the list is reloaded.
        	MpbConfilmDialog confilmDialog = new  MpbConfilmDialog(this, REQUEST_CONFILM_DELETE, new DialogPressListener() {
				public void onDismiss(int requestNo) {
				}

				public void onClick(int requestNo, int which) {
					if (which == BUTTON_POSITIVE) {
						// This local list hides the activity's row list within the callback.
						List<PageDataInfo> list = DBManager.selectPageDataInfoList(getApplicationContext(), bookId, pageId);
						int listCnt = list.size();
						deleteImages(list, listCnt);

						deleteSound(list, listCnt);
						DBManager.deletePage(getApplicationContext(), bookId, String.valueOf(pageId));
						DBManager.updatePageNoDel(getApplicationContext(), bookId, pageNo);
				        requestCursorUpdate();
					}
				}
			});
    		confilmDialog.setMessage(R.string.bookSelectActivity_delete);
    		confilmDialog.show();
        } else if (which == EditDialogPressListener.BUTTON_PAGE_MOVE ){
        	LogManager.i("LOGLOG", "BUTTON_MOVE");
        	// The dialog gets bookPageNo as the last page number and the selected page's current
        	// number.
        	PageMoveDialog pageMoveDialog = new PageMoveDialog(
        			this, requestNo, bookPageNo, pageNo,
					new PageMoveDialogPressListener() {
		        		@Override
		        		public void onDismiss(int requestNo) {
		        		}

		        		@Override
		        		public void onClick(int requestNo, int which, int bfPageNo, int afPageNo) {
		        			// 移動実行ボタン押下時
		        			if (which == BUTTON_POSITIVE) {
		        				LogManager.d("", "Change PageNo : " + bfPageNo + " -> " + afPageNo);
		        				// Page numbers are rewritten in the database first, and the list
		        				// is rebuilt from them afterwards.
		        				DBManager.movePageNo(getApplicationContext(), bookId, bfPageNo, afPageNo);
		        				requestCursorUpdate();
		        			}

		        		}
		        	});
        	pageMoveDialog.show();
        }
	}

	/**
	 * Each image field may hold several names separated by ";"; empty entries are skipped, names
	 * starting with "img_" map to image files, names starting with "mov_" map to movie files, and
	 * any other name is left alone. For example, "img_a;;mov_b" deletes one image and one movie.
	 */
	private void deleteImages(List<PageDataInfo> list, int listCnt) {
		for(int j = 0; j < listCnt ; j++) {
			if (list.get(j).getImage() != null) {
				String uriList[] = list.get(j).getImage().split(";");
				for(int i = 0; i < uriList.length; i++) {
					if (uriList[i] != null && uriList[i].length() != 0) {
						try {
							File pathFile;
			        		LogManager.d("", "DeleteFilePath = " + uriList[i]);

			        		String uriString = uriList[i];
							if (uriString.startsWith("img_")) {
								// 画像の場合
								pathFile = FileUtil.getImgFile(String.valueOf(bookId), uriString);
								LogManager.d("", "Exists=" + pathFile.exists());
								boolean result = pathFile.delete();
								LogManager.d("", "DeleteFile Result = "+result);
							} else if (uriString.startsWith("mov_")) {
								// 動画の場合
								pathFile = FileUtil.getMovieFile(String.valueOf(bookId), uriString);
								LogManager.d("", "Exists=" + pathFile.exists());
								boolean result = pathFile.delete();
								LogManager.d("", "DeleteFile Result = "+result);
							}
						} catch (Exception e) {
							// ファイルの削除に失敗した場合は、何もせずにスルー
						}
					}
				}
			}
		}
	}

	/**
	 * Only non-empty sound names starting with "sound_" are deleted; the delete result is not
	 * checked, and an IOException from the path lookup skips just that file.
	 */
	private void deleteSound(List<PageDataInfo> list, int listCnt) {
		for(int j = 0; j < listCnt ; j++) {
			String soundFile = list.get(j).getSoundFile();
			if (!TextUtils.isEmpty(soundFile) && soundFile.startsWith("sound_")) {
				try {
					File pathFile = FileUtil.getSoundFile(String.valueOf(bookId), soundFile);
					pathFile.delete();
				} catch (IOException e) {
					// ファイルの削除に失敗した場合は、何もせずにスルー
				}
			}
		}
	}
}
