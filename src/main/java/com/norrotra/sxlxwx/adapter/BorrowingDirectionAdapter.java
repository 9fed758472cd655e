/*
 * Backs a list of editable rows, each with a borrow or lend choice, an account and an amount,
 * keeping one entity per row and one holder per inflated row view. Widget contents are copied into
 * the entities when a touch on a row ends, and on every data change through the observer
 * registered in the constructor. plus and remove change the entity list, grow or shrink the
 * ListView by one row plus divider, and then notify. remove sets removePosition first, so the save
 * triggered by the notify moves holders below the removed row to their new, one-lower index.
 */
package com.norrotra.sxlxwx.adapter;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.entity.BorrowingDirectionEntity;
import com.norrotra.sxlxwx.event.UnViewSoftKeyboard;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BorrowingDirectionAdapter extends BaseAdapter implements View.OnTouchListener{
	/**
	 * One entity per row; its size is the row count, and getBorrowingDirectionEntitys hands out
	 * this same list.
	 */
	private List<BorrowingDirectionEntity> borrowingDirectionEntitys=new ArrayList<BorrowingDirectionEntity>();
	/**
	 * Holders of inflated rows, indexed by the position each was last bound at, so saving walks
	 * the rows on screen.
	 */
	private List<BorrowingDirectionHolder> borrowingDirectionHolders=new ArrayList<BorrowingDirectionHolder>();
	/**
	 * Row height in pixels, measured once from the first inflated row; plus and remove use it to
	 * resize the ListView.
	 */
	private int height;
	private BaseActivity baseActivity;
	private ListView listView;
	/**
	 * Index of the row just removed, or -1. While it is set, saves shift holders at or after it
	 * down by one; every bind and every other save path resets it.
	 */
	private int removePosition=-1;
	
	public BorrowingDirectionAdapter(BaseActivity baseActivity, ListView listView) {
		this.baseActivity=baseActivity;
		this.listView=listView;
		int count=2;
		// A borrowingCount extra of 0 or absent uses the default string if it is numeric, else 2;
		// a non-zero extra wins and is removed so it is not applied again.
		if(baseActivity.getIntentInt("borrowingCount", 0)==0){
			String borrowingDirectionViewDefaultCreateCount=baseActivity.getString(R.string.borrowingDirectionViewDefaultCreateCount);
			if(StringUtils.isNumber(borrowingDirectionViewDefaultCreateCount)){
				count=Integer.parseInt(borrowingDirectionViewDefaultCreateCount);
			}
		}else{
			count=baseActivity.getIntentInt("borrowingCount", 2);
			baseActivity.removeIntentData("borrowingCount");
		}
		
		for(int i=0;i<count;i++){
			BorrowingDirectionEntity borrowingDirectionEntity = new BorrowingDirectionEntity();
			borrowingDirectionEntitys.add(borrowingDirectionEntity);
		}
		
		// Saving on each change keeps typed text in the entities before rows are rebound from
		// them; remove relies on this running while removePosition is still set.
		this.registerDataSetObserver(new DataSetObserver(){

			@Override
			public void onChanged() {
				dateChangedsaveMoreBorrowingDirectionHolders();
				System.out.println("onChanged");
				super.onChanged();
			}

			

		});
	}
	
	/**
	 * Entry point for outside callers: clears removePosition so each holder saves to its own
	 * position.
	 */
	public void saveMoreBorrowingDirectionHolders(){
		removePosition=-1;
		dateChangedsaveMoreBorrowingDirectionHolders();
	}
	
	public void dateChangedsaveMoreBorrowingDirectionHolders(){
		for(int j=0;j<borrowingDirectionHolders.size();j++){
			BorrowingDirectionHolder holder=borrowingDirectionHolders.get(j);
			saveLastBorrowingDirectionEntity(holder);
		}
	}
	
	@Override
	public int getCount() {
		return TypeUtils.getListSize(borrowingDirectionEntitys);
	}

	@Override
	public Object getItem(int position) {
		return borrowingDirectionEntitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	public List<BorrowingDirectionEntity> getBorrowingDirectionEntitys() {
		return borrowingDirectionEntitys;
	}

	public void fillingBorrowingDirectionHolder(View convertView,BorrowingDirectionHolder borrowingDirectionHolder){

        borrowingDirectionHolder.borrowingDirectionMinusbt1=(Button)convertView.findViewById(R.id.borrowingDirectionMinusbt1);
        borrowingDirectionHolder.borrowingDirectionPlusbt1=(Button)convertView.findViewById(R.id.borrowingDirectionPlusbt1);
        borrowingDirectionHolder.accounts1=(EditText)convertView.findViewById(R.id.accounts1);
        borrowingDirectionHolder.borrowingDirectionMoney=(EditText)convertView.findViewById(R.id.borrowingDirectionMoney);
        borrowingDirectionHolder.borrowingDirectionRadio=(RadioGroup)convertView.findViewById(R.id.borrowingDirectionRadioId);
        borrowingDirectionHolder.borrowingDirectionRadioBorrow=(RadioButton)convertView.findViewById(R.id.borrowingDirectionRadioBorrow);
        borrowingDirectionHolder.borrowingDirectionRadiolend=(RadioButton)convertView.findViewById(R.id.borrowingDirectionRadiolend);
	}
	
	public void fillingViewValue(int position, BorrowingDirectionHolder borrowingDirectionHolder){
		BorrowingDirectionEntity borrowingDirectionEntity=borrowingDirectionEntitys.get(position);
		
		// A recycled row view may still show another row's values, so an empty entity clears them.
		if(borrowingDirectionEntity.getDirection()==R.id.borrowingDirectionRadioBorrow){
			borrowingDirectionHolder.borrowingDirectionRadioBorrow.setChecked(true);
		}else if(borrowingDirectionEntity.getDirection()==R.id.borrowingDirectionRadiolend){
			borrowingDirectionHolder.borrowingDirectionRadiolend.setChecked(true);
		}else{
			borrowingDirectionHolder.borrowingDirectionRadio.check(-1);
		}
		if(borrowingDirectionEntity.getAccounts()!=null){
			borrowingDirectionHolder.accounts1.setText(borrowingDirectionEntity.getAccounts());
		}else{
			borrowingDirectionHolder.accounts1.setText("");
		}

		borrowingDirectionHolder.borrowingDirectionMoney.setText(borrowingDirectionEntity.moneyToString());
	}
	
	public void removeBorrowingDirectionHolder(BorrowingDirectionHolder borrowingDirectionHolder){
		
		// Clears the removed row's widgets, since its view may be reused for another row.
		borrowingDirectionHolder.borrowingDirectionRadio.check(-1);
		borrowingDirectionHolder.accounts1.setText("");
		borrowingDirectionHolder.borrowingDirectionMoney.setText("");
	}

	public View initConvertView(View convertView,int position){
		if(convertView==null){
			convertView = baseActivity.getLayoutInflater().inflate(R.layout.borrowing_direction, null);
			// Measuring with unspecified specs gives the row's natural height, stored only the
			// first time.
			convertView.measure(0,0);
			if(height==0) height=convertView.getMeasuredHeight();
			convertView.setOnTouchListener(this);
			convertView.findViewById(R.id.accounts1).setOnTouchListener(UnViewSoftKeyboard.getUnViewSoftKeyboard());
			BorrowingDirectionHolder borrowingDirectionHolder;
			// Reuses the holder already stored for this position and points its widget fields at
			// the new view; otherwise appends a new holder.
			if(borrowingDirectionHolders.size()>position){
				borrowingDirectionHolder=borrowingDirectionHolders.get(position);
			}else{
				borrowingDirectionHolder=new BorrowingDirectionHolder();
				borrowingDirectionHolders.add(borrowingDirectionHolder);
			}
			fillingBorrowingDirectionHolder(convertView,borrowingDirectionHolder);
			final BorrowingDirectionHolder holder=borrowingDirectionHolder;
			borrowingDirectionHolder.borrowingDirectionMinusbt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					// Uses the holder's current position, which getView updates on each bind.
					remove(holder);
					v.setClickable(true);
				}
			});
			convertView.findViewById(R.id.borrowingDirectionPlusbt1).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					plus();
				}
			});
			convertView.setTag(borrowingDirectionHolder);
		}
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = initConvertView(convertView,position);
		
		BorrowingDirectionHolder borrowingDirectionHolder=(BorrowingDirectionHolder)view.getTag();
		// The holder of the view bound at a position takes that index, so saving reads the shown rows.
		if(borrowingDirectionHolders.size()>position){
			borrowingDirectionHolders.set(position,borrowingDirectionHolder);
		}else if(!borrowingDirectionHolders.contains(borrowingDirectionHolder)){
			borrowingDirectionHolders.add(borrowingDirectionHolder);
		}
		// Positions are current after a bind, so later saves apply no shift.
		removePosition=-1;
		borrowingDirectionHolder.position=position;
		fillingViewValue(position,borrowingDirectionHolder);

		return view;
	}
	
	public void remove(BorrowingDirectionHolder borrowingDirectionHolder){
		// The last remaining row is never removed; a message is shown instead.
		if(borrowingDirectionEntitys.size()>1){
			// Set before notifyDataSetChanged so the observer's save shifts later holders. Example
			// with rows 0 to 3 and row 1 removed: entity 1 is dropped, the holder at position 2 is
			// saved into entity 1 and renumbered 1, and row 0 stays as it is.
			removePosition=borrowingDirectionHolder.position;
			removeBorrowingDirectionHolder(borrowingDirectionHolder);
			// Removes by index, because position is an int.
			borrowingDirectionEntitys.remove(borrowingDirectionHolder.position);
			System.out.println(borrowingDirectionHolders.size());
			borrowingDirectionHolders.remove(borrowingDirectionHolder);
			System.out.println(borrowingDirectionHolders.size());
			plusListViewHeight(-(height+listView.getDividerHeight()));
			notifyDataSetChanged();
		}else{
			baseActivity.showMess(baseActivity.getString(R.string.borrowingDirectionMinusError));
		}
		
	}
	
	public void plus(){
		BorrowingDirectionEntity borrowingDirectionEntity = new BorrowingDirectionEntity();
		borrowingDirectionEntitys.add(borrowingDirectionEntity);
		// Grows the list by one row and divider; for example, a height of 120 and a divider of 2
		// add 122 pixels, and remove subtracts the same amount.
		plusListViewHeight(height+listView.getDividerHeight());
		// Cleared before the notify so the save maps each holder to its own position.
		removePosition=-1;
		notifyDataSetChanged();
		
	}
	
	public void plusListViewHeight(int height){
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
 		// Adds the delta to the current layout height, so the ListView needs an explicit pixel
 		// height for the sum to track the rows.
 		params.height= params.height+height;
 		listView.setLayoutParams(params);
	}
	
	public void saveLastBorrowingDirectionEntity(BorrowingDirectionHolder borrowingDirectionHolder){
		// Holders never bound still hold -1 and are skipped.
		if(borrowingDirectionHolder.position>=0){
			// Shifts down by one only when a removal is pending, the holder is not row 0, and it
			// sits at or after the removed index. The holder's position is set to the same index
			// so later saves stay aligned.
			BorrowingDirectionEntity borrowingDirectionEntity=borrowingDirectionEntitys.get(removePosition>-1&&borrowingDirectionHolder.position>0&&removePosition<=borrowingDirectionHolder.position?borrowingDirectionHolder.position-1:borrowingDirectionHolder.position);
			borrowingDirectionHolder.position=removePosition>-1&&borrowingDirectionHolder.position>0&&removePosition<=borrowingDirectionHolder.position?borrowingDirectionHolder.position-1:borrowingDirectionHolder.position;
			// With nothing checked this stores -1, which fillingViewValue shows as no selection.
			borrowingDirectionEntity.setDirection(borrowingDirectionHolder.borrowingDirectionRadio.getCheckedRadioButtonId());
			borrowingDirectionEntity.setAccounts(""+borrowingDirectionHolder.accounts1.getText());
			String money = ""+borrowingDirectionHolder.borrowingDirectionMoney.getText();
			// Only non-blank numeric text is stored, parsed as double. Otherwise the entity keeps
			// its previous money.
			if(money!=null&&!"".equals(money.trim())&&StringUtils.isBigDecimal(money)){
				borrowingDirectionEntity.setMoney(Double.parseDouble(money));
			}
		}
	}

	class BorrowingDirectionHolder{
		/**
		 * Stays -1 until getView binds the holder to a row.
		 */
		int position=-1;
        Button borrowingDirectionMinusbt1;
        Button borrowingDirectionPlusbt1;
        EditText accounts1;
        EditText borrowingDirectionMoney;
        RadioGroup borrowingDirectionRadio;
        RadioButton borrowingDirectionRadioBorrow;
        RadioButton borrowingDirectionRadiolend;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action=event.getAction();
	     switch(action){ 
		 // Moves are consumed without saving; only the end of a gesture copies the row.
		 case MotionEvent.ACTION_MOVE: 
			 
        	 break;
        case MotionEvent.ACTION_UP: 
        	// Saves the touched row into its entity with no removal shift.
        	BorrowingDirectionHolder borrowingDirectionHolder=(BorrowingDirectionHolder)v.getTag();
        	removePosition=-1;
        	saveLastBorrowingDirectionEntity(borrowingDirectionHolder);
        	break;
        case MotionEvent.ACTION_CANCEL: 
        	borrowingDirectionHolder=(BorrowingDirectionHolder)v.getTag();
        	removePosition=-1;
        	saveLastBorrowingDirectionEntity(borrowingDirectionHolder);
         	break;
        }
		// Returning true consumes every touch on the row view itself, so the view's own touch
		// handling does not run.
		return true;
	}
	
	
}
