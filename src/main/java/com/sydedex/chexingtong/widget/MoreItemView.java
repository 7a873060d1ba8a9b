/*
 * Builds one row of a menu-style list: it inflates layout_more_item, shows a caption and a
 * right-hand button, and reports taps on the row or the button by sending an empty message whose
 * what is the row's id to the given Handler. Other methods change the row background or hide the
 * divider or the button.
 */
package com.sydedex.chexingtong.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydedex.chexingtong.activity.R;

public class MoreItemView extends LinearLayout implements View.OnClickListener{
	public static int MORE_ITEM_OP = 2000;
	private RelativeLayout relLayout;
	private Context context;
	private ImageView ivBtn;
	private Handler _handler;
	private String name;
	private ImageView ivBreakline;
	private int id;
	/**
	 * name and id must be set before init, which reads name for the caption.
	 */
	public MoreItemView(Context context, String name, int id, Handler handler){
		super(context);
		this.context = context;
		this.name = name;
		this.id = id;
		this._handler = handler;
		init();
	}
	/**
	 * Sets only the context; name, id and handler keep their default values.
	 */
	public MoreItemView(Context context){
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		// FILL_PARENT width makes the row span its container.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);					
		
		setLayoutParams(layoutParams);
		
		View convertView = LayoutInflater.from(context).inflate(R.layout.layout_more_item, null);
		TextView itemName = (TextView)convertView.findViewById(R.id.more_item_text_id);
		ivBreakline = (ImageView)convertView.findViewById(R.id.break_line_id);
		itemName.setText(name);
		relLayout = (RelativeLayout)convertView.findViewById(R.id.lin_id);
		relLayout.setOnClickListener(this);
		ivBtn = (ImageView)convertView.findViewById(R.id.right_op_btn_id);
		ivBtn.setOnClickListener(this);
		this.addView(convertView);
	}
	
	@Override
	public void onClick(View v) {
		// The row and the button send the same id, so the handler cannot tell which one was
		// tapped.
		_handler.sendEmptyMessage(id);
	}
	
	public int getID(){
		return this.id;
	}

	public void setBackground(int imageId) {
		relLayout.setBackgroundResource(imageId);
	}
	
	public void hiddenBreakLine(){
		ivBreakline.setVisibility(View.INVISIBLE);
	}
	public void hiddenRightBtn(){
		ivBtn.setVisibility(View.INVISIBLE);
		// Also hides the row area itself; INVISIBLE keeps its space in the layout.
		relLayout.setVisibility(View.INVISIBLE);
	}

}
