/*
 * Builds a modal alert with a message, an optional tip line and either a left/right button pair or
 * a single confirm button, sized to 70% of the screen width. Each public constructor chains to the
 * private one for the theme and context, stores its message and listener, then calls initView,
 * which inflates the layout, binds the views and wires the buttons. Callers then chain the
 * setters, which return this, to change text, listeners and layout before showing. Every button
 * dismisses by default, and a confirm or action listener, when given, takes over the right button.
 */
package com.veltato.comm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltato.comm.R;

public class MyAlertDialog extends Dialog {
  private String str_msg;

  private TextView tv_tip;
  private TextView txt_msg;
  private Button btn_left;
  private Button btn_right;
  private Button btn_confirm_single;
  private LinearLayout line_part_1;
  private LinearLayout line_part_2;
  private Context mContext;
  private OnConfirmListener onConfirmListener;
  private OnActionListener onActionListener;

  /**
   * Only reached through the public constructors. Field initializers, including
   * mDefOnClickListener, run right after super() here, so they are set before any public
   * constructor calls initView.
   */
  private MyAlertDialog(Context context, int themeResId) {
    super(context, themeResId);
    mContext = context;
  }

  public MyAlertDialog(Context context) {
    this(context, R.style.alert_dialog_style);
    initView();
  }

  public MyAlertDialog(Context context, String str_msg) {
    this(context, R.style.alert_dialog_style);
    this.str_msg = str_msg;
    initView();
  }

  public MyAlertDialog(Context context, String str_msg, OnConfirmListener onConfirmListener) {
    this(context, R.style.alert_dialog_style);
    this.str_msg = str_msg;
    this.onConfirmListener = onConfirmListener;
    initView();
  }
  /**
   * Fields must be assigned before initView, because initView reads str_msg and both listener
   * fields only once, when it wires the buttons.
   */
  public MyAlertDialog(Context context, String str_msg, OnActionListener onActionListener) {
    this(context, R.style.alert_dialog_style);
    this.str_msg = str_msg;
    this.onActionListener = onActionListener;
    initView();
  }

  public interface OnConfirmListener {
    void confirm();
  }
  public interface OnActionListener {
    void confirm();
    void dismiss();
  }
  //自定义字体
  public void customTextStyle(){
    // Called at the end of initView. setTextSize(float) takes sp units, so all three buttons and
    // the message use 18 sp, and the right and single buttons are also turned green.
    btn_right.setTextSize(18);
    btn_right.setTextColor(mContext.getResources().getColor(R.color.comm_green));
    btn_confirm_single.setTextSize(18);
    btn_confirm_single.setTextColor(mContext.getResources().getColor(R.color.comm_green));
    btn_left.setTextSize(18);
    txt_msg.setTextSize(18);
  }

  private void initView() {

    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.view_alert_dialog, null);

    setContentView(view);
    Window dialogWindow = getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    // Dialog width is 70% of the screen width, truncated: 1080 px gives 756 px.
    lp.width =(int)(mContext.getResources().getDisplayMetrics().widthPixels*0.7);
    dialogWindow.setAttributes(lp);

    tv_tip = (TextView)view.findViewById(R.id.tv_tip);
    txt_msg = (TextView)view.findViewById(R.id.txt_msg);

    btn_left = (Button)view.findViewById(R.id.btn_left);
    btn_right = (Button)view.findViewById(R.id.btn_right);
    btn_confirm_single = (Button)view.findViewById(R.id.btn_confirm_single);

    line_part_1 = (LinearLayout)view.findViewById(R.id.line_part_1);
    line_part_2 = (LinearLayout)view.findViewById(R.id.line_part_2);

    // A null or empty message keeps whatever text the layout supplies.
    if(!TextUtils.isEmpty(str_msg)){
      txt_msg.setText(str_msg);
    }


    // Defaults go on first so every button closes the dialog; the listener checks below then
    // replace only the right button's handler.
    btn_left.setOnClickListener(mDefOnClickListener);
    btn_right.setOnClickListener(mDefOnClickListener);
    btn_confirm_single.setOnClickListener(mDefOnClickListener);

    if (onConfirmListener != null) {
      btn_right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onConfirmListener.confirm();
          dismiss();
        }
      });
    }
    // Unlike the confirm-only case, this also hooks the dialog's dismiss listener. A right click
    // therefore calls confirm() and then, through dismiss(), dismiss(), while closing any other
    // way calls only dismiss().
    if (onActionListener != null) {
      btn_right.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onActionListener.confirm();
          dismiss();
        }
      });
      // A Dialog keeps one dismiss listener, so a later setOnMyDismissListener call replaces this
      // one.
      setOnMyDismissListener(new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          onActionListener.dismiss();
        }
      });
    }

    customTextStyle();
  }

  /**
   * 设置提示信息
   *
   * @param txt 提示语
   */
  public MyAlertDialog setTxtMsg(String txt) {
    txt_msg.setText(txt);
    return this;
  }

  public MyAlertDialog setTxtMsg(int txtId) {
    txt_msg.setText(txtId);
    return this;
  }

  public String getTxtMsg() {
    return txt_msg.getText().toString();
  }

  /**
   * 设置左键显示文字
   *
   * @param txt 提示语
   */
  public MyAlertDialog setBtnLeftText(String txt) {
    btn_left.setText(txt);
    return this;
  }

  /**
   * 设置右键显示文字
   *
   * @param txt 提示语
   */
  public MyAlertDialog setBtnRightText(String txt) {
    btn_right.setText(txt);
    return this;
  }

  public MyAlertDialog setBtnSingleText(String txt) {
    btn_confirm_single.setText(txt);
    return this;
  }
  /**
   * 设置左键点击事件
   */
  public MyAlertDialog setOnLeftClickListener(View.OnClickListener onClickListener) {
    btn_left.setOnClickListener(onClickListener);
    return this;
  }

  /**
   * 设置右键点击事件
   */
  public MyAlertDialog setOnRightClickListener(View.OnClickListener onClickListener) {
    // Replaces the right handler set in initView, including the confirm or action one; the new
    // listener does not dismiss the dialog unless it calls dismiss itself.
    btn_right.setOnClickListener(onClickListener);
    return this;
  }

  /**
   * 设置单确认键的的点击事件
   */
  public MyAlertDialog setOnConfirmSingleClickListener(View.OnClickListener onClickListener) {
    btn_confirm_single.setOnClickListener(onClickListener);
    return this;
  }

  /**
   * 设置信息框的dismissListener
   */
  public MyAlertDialog setOnMyDismissListener(OnDismissListener onDismissListener) {
    setOnDismissListener(onDismissListener);
    return this;
  }

  /**
   * 只显示唯一的确定按钮，隐藏双按钮
   */
  public MyAlertDialog enableBtnConfirmSingle() {
    // Hides the two-button row and shows the single-button row.
    line_part_1.setVisibility(View.GONE);
    line_part_2.setVisibility(View.VISIBLE);
    return this;
  }

  private View.OnClickListener mDefOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismiss();
    }
  };

  /**
   * 显示unique tip
   */
  public MyAlertDialog showTipText() {
    tv_tip.setVisibility(View.VISIBLE);
    // Adds 10, 8, 10, 20 dp of padding (left, top, right, bottom) around the message once the tip
    // shows; at density 2.0 this is 20, 16, 20, 40 px.
    txt_msg.setPadding(dip2px(mContext, 10), dip2px(mContext, 8), dip2px(mContext, 10), dip2px(mContext, 20));

    return this;
  }

  /**
   * 显示unique tip
   */
  public MyAlertDialog showTipText(String tipText) {
    tv_tip.setVisibility(View.VISIBLE);
    tv_tip.setText(tipText);
    txt_msg.setPadding(dip2px(mContext, 10), dip2px(mContext, 8), dip2px(mContext, 10), dip2px(mContext, 20));

    return this;
  }

  /**
   * 禁止点击外面消失
   */
  public MyAlertDialog setCannotCanceled() {
    setCanceledOnTouchOutside(false);
    return this;
  }

  /**
   * dip to px
   */
  public static int dip2px(Context context, float dpValue) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at density
    // 1.5 gives 4.5 + 0.5 = 5.
    return (int) (dpValue * density + 0.5f);
  }
}
