/*
 * Generic alert dialog with an optional title, either a text message or a caller-supplied view,
 * and up to three buttons. Each fluent setter stores its value, raises one of three dirty flags
 * and calls updateViews. updateViews redraws only the flagged sections and does nothing until
 * onCreate has looked up the views. Dialog.show triggers onCreate and then onStart, so values set
 * before the first show stay flagged and are applied together in onStart. The static create*
 * factories build, configure and show a dialog in one call and return it for later changes.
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
import com.soldador.iwifi.util.CommonUtils;

public class LianLianDialog extends com.soldador.iwifi.base.LorletecDialog {

    private Activity activity;

    public LianLianDialog(Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
    }

    /**
     * Title, message and button state are kept apart from the views, so the setters work before
     * the layout exists.
     */
    private CharSequence title;
    private CharSequence message;
    /**
     * This is exclusive with message: setMessageText clears messageView and its params, and
     * setMessageView clears message.
     */
    private View messageView;
    private RelativeLayout.LayoutParams messageLayoutParams;
    private CharSequence leftButtonText;
    /**
     * The listeners are held with package access. updateButtons does not attach them itself; it
     * installs LianLianFirstButtonClickListener and its siblings, each built from this dialog.
     */
    View.OnClickListener leftButtonListener;
    private CharSequence centerButtonText;
    View.OnClickListener centerButtonListener;
    private CharSequence rightButtonText;
    View.OnClickListener rightButtonListener;
    /**
     * A value of 0 keeps the layout's text color, because updateButtons skips setTextColor for 0.
     */
    private int leftButtonColor;
    private int centerButtonColor;
    private int rightButtonColor;

    /**
     * The dirty flags start true, so the first updateViews after onCreate renders every section
     * even if no setter was called.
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
     * This guards updateViews. It is set only once onCreate has resolved every view reference, so
     * earlier setter calls just record state.
     */
    private boolean initialized = false;

    public LianLianDialog setTitleText( CharSequence text ) {
        this.title = text;
        titleChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setMessageText( CharSequence text ) {
        this.message = text;
        messageChanged = true;
        // Dropping the view and its params makes updateMessage fall back to the text frame.
        this.messageView = null;
        messageLayoutParams = null;
        updateViews();
        return this;
    }

    public LianLianDialog setMessageView( View view, RelativeLayout.LayoutParams params ) {
        this.messageView = view;
        this.messageLayoutParams = params;
        messageChanged = true;
        message = null;
        updateViews();
        return this;
    }

    public LianLianDialog setLeftButtonText( CharSequence text ) {
        this.leftButtonText = text;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setLeftButton( CharSequence text, View.OnClickListener listener ) {
        this.leftButtonText = text;
        this.leftButtonListener = listener;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setCenterButtonText( CharSequence text ) {
        this.centerButtonText = text;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setCenterButton( CharSequence text, View.OnClickListener listener ) {
        this.centerButtonText = text;
        this.centerButtonListener = listener;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setRightButtonText( CharSequence text ) {
        this.rightButtonText = text;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setRightButton( CharSequence text, View.OnClickListener listener ) {
        this.rightButtonText = text;
        this.rightButtonListener = listener;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setLeftButtonColor( int color ) {
        this.leftButtonColor = color;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setCenterButtonColor( int color ) {
        this.centerButtonColor = color;
        buttonsChanged = true;
        updateViews();
        return this;
    }

    public LianLianDialog setRightButtonColor( int color ) {
        this.rightButtonColor = color;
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
        // requestFeature has to come before setContentView or the window throws, which fixes this
        // order.
        getWindow().requestFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.dialog_base_layout );

        titleView = (TextView) findViewById( R.id.DialogTitle );
        messageFrame = findViewById( R.id.DialogMessageTextFrameLayout );
        messageTextView = (TextView) messageFrame
                .findViewById( R.id.DialogMessage );
        // Custom message views are hosted here, while text lives in messageFrame. updateMessage
        // shows only one of the two.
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
        // Renders any sections still flagged by setters that were called before the views existed.
        updateViews();
    }

    private void updateTitle() {
        // A null or zero-length title hides the title row entirely rather than leaving a blank
        // line.
        if( hasText( title ) ) {
            titleView.setVisibility( View.VISIBLE );
            titleView.setText( title );
        } else {
            titleView.setVisibility( View.GONE );
        }
    }

    private void updateMessage() {
        if( messageView != null ) {
            messageFrame.setVisibility( View.GONE );
            messageContainer.setVisibility( View.VISIBLE );
            // Clearing first keeps only the newest custom view in the container when
            // setMessageView is called again.
            messageContainer.removeAllViewsInLayout();
            // Without params, the view is added with the container's default layout params.
            if( messageLayoutParams == null )
                messageContainer.addView( messageView );
            else
                messageContainer.addView( messageView, messageLayoutParams );
        } else {
            messageFrame.setVisibility( View.VISIBLE );
            messageContainer.setVisibility( View.GONE );
            // A null message sets empty text, while the text frame stays visible.
            messageTextView.setText( message );
        }
    }

    private void updateButtons() {
        // is any button attached?
        boolean hasButton = false;
        // Each button is shown only when its text is non-empty, and its click listener is rebuilt
        // on every update. hasButton records whether any slot is in use.
        if( hasText( leftButtonText ) ) {
            if( leftButtonColor != 0 )
                leftButton.setTextColor( leftButtonColor );
            leftButton.setText( leftButtonText );
            leftButton.setVisibility( View.VISIBLE );
            leftButton.setOnClickListener( new LianLianFirstButtonClickListener( this ) );
            hasButton = true;
        } else {
            leftButton.setVisibility( View.GONE );
        }

        if( hasText( centerButtonText ) ) {
            if( centerButtonColor != 0 )
                centerButton.setTextColor( centerButtonColor );
            centerButton.setText( centerButtonText );
            centerButton.setVisibility( View.VISIBLE );
            centerButton.setOnClickListener( new LianLianSecondButtonClickListener( this ) );
            hasButton = true;
        } else {
            centerButton.setVisibility( View.GONE );
        }

        if( hasText( rightButtonText ) ) {
            if( rightButtonColor != 0 )
                rightButton.setTextColor( rightButtonColor );
            rightButton.setText( rightButtonText );
            rightButton.setVisibility( View.VISIBLE );
            rightButton.setOnClickListener( new LianLianThirdButtonClickListener( this ) );
            hasButton = true;
        } else {
            rightButton.setVisibility( View.GONE );
        }

        // any buttons?
        if( !hasButton ) {
            // no button -> whole button layout is gone
            dividerLine.setVisibility( View.GONE );
            // With no visible buttons, the divider and the whole button row are hidden, as happens
            // for createMessageDialog.
            buttonLayout.setVisibility( View.GONE );
        } else {
            dividerLine.setVisibility( View.VISIBLE );
            buttonLayout.setVisibility( View.VISIBLE );

            // is center button visible
            if( centerButton.getVisibility() == View.VISIBLE
                && centerButton.getVisibility() == View.VISIBLE )
                leftCenterLine.setVisibility( View.VISIBLE );
            else
                leftCenterLine.setVisibility( View.GONE );
            // The left-center line follows the center button alone. The center-right line needs
            // the right button plus at least one other. With left and right only, there is no
            // left-center line and a visible center-right line; with left only, both lines are
            // hidden.
            if( rightButton.getVisibility() == View.VISIBLE
                && ( centerButton.getVisibility() == View.VISIBLE || leftButton
                    .getVisibility() == View.VISIBLE ) )
                centerRightLine.setVisibility( View.VISIBLE );
            else
                centerRightLine.setVisibility( View.GONE );
        }
    }

    /**
     * This is public so callers can force a refresh. Each flag is cleared before its section is
     * redrawn, so a repeat call with no setter in between does nothing.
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
        // The dialog is shown when the activity is not finishing, or when a BaseActivity reports
        // it is still showing. Any exception thrown while showing is caught and dropped, so the
        // caller gets no error.
        try {
            // 如果activity已经跳转到别的界面，将不再弹出dialog
			if( (activity instanceof BaseActivity && ((BaseActivity)activity).isActivityShowing()) || !activity.isFinishing() ) {
                super.show();
                // The width is applied after super.show, once the dialog window has been created.
                CommonUtils.setDialogWidth( activity, this );
            }
        } catch( Exception e ) {
            // ignore
        }
    }


    /**
     * The framework title is routed to the custom title view, since the window was created with
     * FEATURE_NO_TITLE.
     */
    @Override
    public void setTitle( CharSequence title ) {
        setTitleText( title );
    }

    public void setMessage( CharSequence text ) {
        setMessageText( text );
    }

    /**
     * Builds the dialog with left and right buttons only, then shows it. The setters run before
     * show, so updateViews is a no-op here and onStart applies everything. A null button text
     * leaves that slot hidden.
     */
    public final static LianLianDialog createDialog( Activity activity,
                                                  CharSequence title, CharSequence message, CharSequence leftButton,
                                                  CharSequence rightButton, View.OnClickListener leftButtonAction,
                                                  View.OnClickListener rightButtonAction ) {
        LianLianDialog dialog = new LianLianDialog( activity ).setTitleText( title )
            .setMessageText( message );
        dialog.setLeftButton( leftButton, leftButtonAction ).setRightButton( rightButton,
            rightButtonAction );

        dialog.show();

        return dialog;
    }

    public final static LianLianDialog createOkDialog(   Activity activity, final String title,
                                                      final String text ) {
        // A single left button with the acknowledgement label and no listener; the right slot
        // stays hidden.
        return createDialog( activity, title, text, "我知道了", null, null, null );
    }

    public final static LianLianDialog createViewDialog( final Activity activity,
                                                      final String title, final View messageView,
                                                      final RelativeLayout.LayoutParams params,
                                                      final String okBtnText ) {
        // Uses setMessageView instead of text. params may be null to use the container's defaults.
        LianLianDialog dialog = new LianLianDialog( activity ).setTitleText( title )
            .setMessageView( messageView, params );

        dialog.setLeftButton( okBtnText, null );

        dialog.show();

        return dialog;
    }

    public final static LianLianDialog createDialogWithLeftListener( final Activity activity,
                                                                  final String title,
                                                                  final String text,
                                                                  String btnText,
                                                                  final View.OnClickListener listener ) {

        // The listener goes to the left button and the right slot stays empty.
        return createDialog( activity, title, text, btnText, null, listener, null );
    }

    public final static LianLianDialog createConfirmDialog( final Activity activity,
                                                         final String title, final String text,
                                                         final View.OnClickListener listener ) {
        // The left button carries the cancel label with no listener. The right button carries the
        // confirm label with the given listener.
        return createDialog( activity, title, text, "取消", "确定", null, listener );
    }

    public final static LianLianDialog createDialogWithLeftButton( final Activity activity,
                                                                final String title,
                                                                final String text, String btnText ) {
        return createDialog( activity, title, text, btnText, null, null, null );
    }

    public final static LianLianDialog createMessageDialog( final Activity activity,
                                                         final String title, final String text ) {
        // All button texts are null, so updateButtons hides both the divider and the button row.
        return createDialog( activity, title, text, null, null, null, null );
    }

}
