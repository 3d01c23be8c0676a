/*
 * Reusable alert dialog built on LorletecBaseDialog, showing an optional title, a text message or
 * custom view, and up to three buttons. Setters store values, mark the title, message or button
 * section dirty and call updateViews. updateViews redraws only the dirty sections and returns
 * early until onCreate has bound the views. Showing the dialog runs onCreate and then onStart, and
 * onStart flushes whatever was set beforehand. Static create* helpers configure, show and return a
 * dialog in one call.
 */
package com.soldador.iwifi.controls.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletec.android.lib.ui.BaseActivity;
import com.soldador.iwifi.R;
import com.soldador.iwifi.base.LorletecBaseDialog;
import com.soldador.iwifi.util.CommonUtils;

public class LorletecDialog extends LorletecBaseDialog {

    /**
     * Used by show for the finishing check and for sizing through CommonUtils.setDialogWidth.
     */
    private Activity activity;

    public LorletecDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
    }

    private CharSequence title;
    private CharSequence message;
    /**
     * Only one of messageView and message is in effect: each message setter nulls the other, and
     * updateMessage prefers the view when it is present.
     */
    private View messageView;
    private RelativeLayout.LayoutParams messageLayoutParams;
    private CharSequence leftButtonText;
    /**
     * Stored with package access. Button wiring installs FirstButtonClickListener,
     * SecondButtonClickListener and ThirdButtonClickListener instances built from this dialog, not
     * these listeners directly.
     */
    View.OnClickListener leftButtonListener;
    private CharSequence centerButtonText;
    View.OnClickListener centerButtonListener;
    private CharSequence rightButtonText;
    View.OnClickListener rightButtonListener;
    /**
     * 0 leaves the button's layout color untouched, because updateButtons calls setTextColor only
     * for non-zero values.
     */
    private int leftButtonColor;
    private int centerButtonColor;
    private int rightButtonColor;

    /**
     * True at first, so the first real update draws all three sections.
     */
    private boolean titleChanged = true;
    private boolean messageChanged = true;
    private boolean buttonsChanged = true;

    private TextView titleView;
    private View messageFrame;
    private TextView messageTextView;
    private RelativeLayout messageContainer;
    private View dividerLine;
    private View buttonLayout;
    private TextView leftButton;
    private View leftCenterLine;
    private TextView centerButton;
    private View centerRightLine;
    private TextView rightButton;

    /**
     * False until onCreate finishes binding. updateViews ignores calls before then and leaves the
     * dirty flags set.
     */
    private boolean initialized = false;

    public LorletecDialog setTitleText( CharSequence text ) {
        title = text;
        titleChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setMessageText( CharSequence text ) {
        message = text;
        messageChanged = true;
        // Switching back to text discards any custom view and its params.
        messageView = null;
        messageLayoutParams = null;
        updateViews();
        return this;
    }

    public LorletecDialog setMessageView( View view, RelativeLayout.LayoutParams params ) {
        messageView = view;
        messageLayoutParams = params;
        messageChanged = true;
        // Nulling the text means updateMessage takes only the custom view path.
        message = null;
        updateViews();
        return this;
    }

    public LorletecDialog setLeftButtonText( CharSequence text ) {
        leftButtonText = text;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setLeftButton( CharSequence text, View.OnClickListener listener ) {
        leftButtonText = text;
        leftButtonListener = listener;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setCenterButtonText( CharSequence text ) {
        centerButtonText = text;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setCenterButton( CharSequence text, View.OnClickListener listener ) {
        centerButtonText = text;
        centerButtonListener = listener;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setRightButtonText( CharSequence text ) {
        rightButtonText = text;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setRightButton( CharSequence text, View.OnClickListener listener ) {
        rightButtonText = text;
        rightButtonListener = listener;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setLeftButtonColor( int color ) {
        leftButtonColor = color;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setCenterButtonColor( int color ) {
        centerButtonColor = color;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LorletecDialog setRightButtonColor( int color ) {
        rightButtonColor = color;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        WindowManager.LayoutParams localLayoutParams = getWindow()
                .getAttributes();
        localLayoutParams.dimAmount = 0.5f;
        getWindow().setAttributes( localLayoutParams );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        // Feature requests are accepted only before content is set, which fixes this order.
        getWindow().requestFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.dialog_base_layout );

        titleView = (TextView) findViewById( R.id.DialogTitle );
        messageFrame = findViewById( R.id.DialogMessageTextFrameLayout );
        // The message TextView is looked up inside its frame, which is shown or hidden as a whole.
        messageTextView = (TextView) messageFrame
                .findViewById( R.id.DialogMessage );
        messageContainer = (RelativeLayout) findViewById( R.id.DialogMessageViewRelativeLayout );
        dividerLine = findViewById( R.id.DialogBtnDividerLine );
        buttonLayout = findViewById( R.id.DialogBtnLayout );
        leftButton = (TextView) findViewById( R.id.DialogButtonLeft );
        centerButton = (TextView) findViewById( R.id.DialogButtonCenter );
        rightButton = (TextView) findViewById( R.id.DialogButtonRight );
        leftCenterLine = findViewById( R.id.DialogLineLeftAndCenter );
        centerRightLine = findViewById( R.id.DialogLineCenterAndRight );

        initialized = true;
    }

    @Override
    protected void onStart() {
        // Flushes state from setters called before onCreate, as the static factories always do.
        updateViews();
    }

    private void updateTitle() {
        if( hasText( title ) ) {
            titleView.setVisibility( View.VISIBLE );
            titleView.setText( title );
        }
        else {
            titleView.setVisibility( View.GONE );
        }
    }

    private void updateMessage() {
        if( messageView != null ) {
            messageFrame.setVisibility( View.GONE );
            messageContainer.setVisibility( View.VISIBLE );
            // Emptying the container first means repeated setMessageView calls replace the custom
            // view rather than stack it.
            messageContainer.removeAllViewsInLayout();
            if( messageLayoutParams == null )
                messageContainer.addView( messageView );
            else
                messageContainer.addView( messageView, messageLayoutParams );
        }
        else {
            messageFrame.setVisibility( View.VISIBLE );
            messageContainer.setVisibility( View.GONE );
            // Text mode hides the custom container. A null message just leaves the TextView empty.
            messageTextView.setText( message );
        }
    }

    private void updateButtons() {
        // is any button attached?
        boolean hasButton = false;
        // A slot with null or zero-length text is hidden. Otherwise it gets its text, an optional
        // color and a freshly built click listener.
        if( hasText( leftButtonText ) ) {
            if( leftButtonColor != 0 )
                leftButton.setTextColor( leftButtonColor );
            leftButton.setText( leftButtonText );
            leftButton.setVisibility( View.VISIBLE );
            leftButton.setOnClickListener( new FirstButtonClickListener( this ) );
            hasButton = true;
        }
        else {
            leftButton.setVisibility( View.GONE );
        }

        if( hasText( centerButtonText ) ) {
            if( centerButtonColor != 0 )
                centerButton.setTextColor( centerButtonColor );
            centerButton.setText( centerButtonText );
            centerButton.setVisibility( View.VISIBLE );
            centerButton.setOnClickListener( new SecondButtonClickListener( this ) );
            hasButton = true;
        }
        else {
            centerButton.setVisibility( View.GONE );
        }

        if( hasText( rightButtonText ) ) {
            if( rightButtonColor != 0 )
                rightButton.setTextColor( rightButtonColor );
            rightButton.setText( rightButtonText );
            rightButton.setVisibility( View.VISIBLE );
            rightButton.setOnClickListener( new ThirdButtonClickListener( this ) );
            hasButton = true;
        }
        else {
            rightButton.setVisibility( View.GONE );
        }

        // any buttons?
        if( !hasButton ) {
            // no button -> whole button layout is gone
            dividerLine.setVisibility( View.GONE );
            // With no buttons at all, both the divider and the button row are hidden, leaving only
            // the title and message.
            buttonLayout.setVisibility( View.GONE );
        }
        else {
            dividerLine.setVisibility( View.VISIBLE );
            buttonLayout.setVisibility( View.VISIBLE );

            // is center button visible
            if( centerButton.getVisibility() == View.VISIBLE
                    && centerButton.getVisibility() == View.VISIBLE )
                leftCenterLine.setVisibility( View.VISIBLE );
            else
                leftCenterLine.setVisibility( View.GONE );
            // The left-center line tracks the center button, and the center-right line needs the
            // right button plus either of the others. With only center and right, both lines show;
            // with only left and right, only the center-right line shows.
            if( rightButton.getVisibility() == View.VISIBLE
                    && ( centerButton.getVisibility() == View.VISIBLE || leftButton
                    .getVisibility() == View.VISIBLE ) )
                centerRightLine.setVisibility( View.VISIBLE );
            else
                centerRightLine.setVisibility( View.GONE );
        }
    }

    /**
     * Each section's flag is cleared before it is redrawn, so a second call with no setter in
     * between does nothing.
     */
    public void updateViews() {
        if( !initialized )
            return;
        if( titleChanged ) {
            titleChanged = false;
            updateTitle();
        }
        if( messageChanged ) {
            messageChanged = false;
            updateMessage();
        }
        if( buttonsChanged ) {
            buttonsChanged = false;
            updateButtons();
        }
    }

    private static boolean hasText( CharSequence text ) {
        return text != null && text.length() > 0;
    }

    @Override
    public void show() {
        try {
            //如果activity已经跳转到别的界面，将不再弹出dialog
            if((activity instanceof BaseActivity && ((BaseActivity) activity).isActivityShowing())||!activity.isFinishing()){
                super.show();
                // Runs after super.show, so the window already exists when its width is set.
                CommonUtils.setDialogWidth(activity, this);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Redirects the framework title to the custom title view, since the window has no title
     * feature.
     */
    @Override
    public void setTitle( CharSequence title ) {
        setTitleText( title );
    }

    public void setMessage( CharSequence text ) {
        setMessageText( text );
    }

    public final static LorletecDialog createDialog( Activity activity,
                                                  CharSequence title, CharSequence message, CharSequence leftButton,
                                                  CharSequence rightButton, View.OnClickListener leftButtonAction,
                                                  View.OnClickListener rightButtonAction ) {
        // All setters run before show, so the views are not bound yet and onStart applies the
        // state. Null texts leave their slots hidden.
        LorletecDialog dialog = new LorletecDialog( activity ).setTitleText( title ).setMessageText( message );
        dialog.setLeftButton( leftButton, leftButtonAction ).setRightButton( rightButton, rightButtonAction );

        dialog.show();

        return dialog;
    }

    public final static LorletecDialog createOkDialog(   Activity activity, final String title,
                                                      final String text ) {
        // One left button with the acknowledgement label and no listener.
        return createDialog( activity, title, text, "我知道了", null, null, null );
    }

    public final static LorletecDialog createViewDialog( final Activity activity,
                                                      final String title, final View messageView,
                                                      final RelativeLayout.LayoutParams params,
                                                      final String okBtnText) {
        // A custom view replaces the text, with one left button. Null params fall back to the
        // container's defaults.
        LorletecDialog dialog = new LorletecDialog( activity ).setTitleText( title ).setMessageView( messageView, params );
        dialog.setLeftButton( okBtnText, null );

        dialog.show();

        return dialog;
    }

    public final static LorletecDialog createDialogWithLeftListener( final Activity activity,
                                                                  final String title, final String text,
                                                                  String btnText, final View.OnClickListener listener ) {

        // The listener is attached to the left button, and the right slot stays hidden.
        return createDialog( activity, title, text, btnText, null, listener, null );
    }

    public final static LorletecDialog createConfirmDialog( final Activity activity,
                                                         final String title, final String text,
                                                         final View.OnClickListener listener ) {
        // The cancel label goes on the left with no action, and the confirm label on the right
        // with the listener.
        return createDialog( activity, title, text, "取消", "确定", null, listener );
    }

    public final static LorletecDialog createDialogWithLeftButton( final Activity activity,
                                                                final String title, final String text,
                                                                String btnText ) {
        return createDialog( activity, title, text, btnText, null, null, null );
    }

    public final static LorletecDialog createMessageDialog( final Activity activity,
                                                         final String title, final String text ) {
        // No button texts are given, so the button row and divider are hidden.
        return createDialog( activity, title, text, null, null, null, null );
    }

}
