/*
 * Shows one transaction for the user to confirm or cancel. onCreateView inflates the layout and
 * binds two buttons and seven labels, onClick reports which button was pressed to the hosting
 * activity, and UpdateTransaction fills the labels from a business response, a card response and a
 * transaction response. The host is reached only through the listener captured in onAttach, so it
 * must implement FragmentListioner for clicks to go anywhere. UpdateTransaction writes straight
 * into the label fields, so it works only after onCreateView has run.
 */
package com.fennonor.app.views.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennonor.app.entity.TransactionBizInfoResp;
import com.fennonor.app.entity.TransactionCardInfoResp;
import com.fennonor.app.entity.TransactionDataResp;
import com.fennonor.cardtoon.activity.R;

public class TransactionFragment extends Fragment implements
		View.OnClickListener {

	Button btnCancel;
	Button btnConfirm;

	TextView lblName;
	TextView lblType;
	TextView lblMoney;
	TextView lblDiscounts;
	TextView lblPoints;
	TextView lblAmount;
	TextView lblMemo;

	private static final String TAG = "TransactionFragment";

	public TransactionFragment(){
		
	}
	
	/**
	 * Stays null when the activity does not implement FragmentListioner; onClick checks for null,
	 * so presses are then silently dropped.
	 */
	FragmentListioner listioner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        // A failed cast is caught and logged rather than thrown, so attaching does not fail on a
        // host of the wrong type.
        try {  
            listioner = (FragmentListioner) activity;  
        } catch (Exception e) {  
            Log.e(TAG,e.getLocalizedMessage());
        }  
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.transaction_fragment, container,
				false);
		
		btnCancel = (Button) contentView.findViewById(R.id.btn_close);
		btnCancel.setOnClickListener(this);
		btnConfirm = (Button) contentView.findViewById(R.id.btn_join);
		btnConfirm.setOnClickListener(this);

		lblName = (TextView) contentView.findViewById(R.id.lbl_name);
		lblType = (TextView) contentView.findViewById(R.id.lbl_type);
		lblMoney = (TextView) contentView.findViewById(R.id.lbl_money);
		lblDiscounts = (TextView) contentView.findViewById(R.id.lbl_discounts);
		lblPoints = (TextView) contentView.findViewById(R.id.lbl_points);
		lblAmount = (TextView) contentView.findViewById(R.id.lbl_amounts);
		lblMemo = (TextView) contentView.findViewById(R.id.lbl_memo);
		
		
		
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		// Presses are sent as a code, with the fragment itself as the first argument: btn_close
		// gives 1 and btn_join gives 2, and any other id does nothing.
		switch (v.getId()) {
		case R.id.btn_close:

			if (listioner!=null) {
	
				// 1: 取消
				listioner.buttonClicked(this,1);
			}
			break;
		case R.id.btn_join:
			
			if (listioner!=null) {
				
				// 2: 确认
				listioner.buttonClicked(this,2);
			}

			break;
		default:
			break;
		}
		
	}
	
	public void UpdateTransaction(TransactionBizInfoResp bizInfoResp, TransactionCardInfoResp cardInfoResp, TransactionDataResp transactionDataResp){
		
		// If any of the three responses is null, nothing is changed and the labels keep whatever
		// text they already had.
		if (bizInfoResp==null||cardInfoResp==null||transactionDataResp==null) {
			
		}else {
			lblName.setText(bizInfoResp.getName());
			final String subType = transactionDataResp.getSubtype();
			Log.e(subType, subType);
			// Subtypes "1" and "2" both show the transaction amount and differ only in the type
			// label. Any other subtype, such as "3", is shown as a points transaction, with
			// getPoints in the money label.
			if (subType.equalsIgnoreCase("1")) {
				
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_cash));
				
				lblMoney.setText(transactionDataResp.getAmount());
			}else if (subType.equalsIgnoreCase("2")) {
				
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_amount));
				
				lblMoney.setText(transactionDataResp.getAmount());
			}else {
				
				lblType.setText(getResources().getString(R.string.transaction_fragment_form_point));

				lblMoney.setText(transactionDataResp.getPoints());
			}
			lblMemo.setText(transactionDataResp.getTmemo());
			
			// These three labels come from the card response and are set the same way whatever the
			// subtype.
			lblDiscounts.setText(cardInfoResp.getDiscounts());
			lblPoints.setText(cardInfoResp.getPoints());
			lblAmount.setText(cardInfoResp.getAmounts());
			
		}
		
	}

}
