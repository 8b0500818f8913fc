/*
 * Shows a draggable floating icon in a window added through the attached activity's window
 * manager, plays an intro animation, and opens a float dialog when tapped. attach reads the screen
 * size, builds the view tree (rootLayout holding iconContainer, which holds floatIcon and
 * rotateImage), adds it to the window manager and aligns it to the current side. Touches drag the
 * window, and on release it snaps to the nearer horizontal edge. Delayed runnables later tuck the
 * container partly past that edge at 0.6 alpha and stop the spinning overlay. The singleton shares
 * layoutParams, the onRight and dragging flags and the handler created in attach, so attach must
 * run before the other instance methods.
 */
package com.veldanix.yx.model.ui.FloatButton;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldanix.yx.model.centre.DialogController;
import com.veldanix.yx.model.centre.SdkSessionManager;
import com.veldanix.yx.model.ui.floatdialog.FloatDialog;
import com.veldanix.yx.model.utils.DisplayUtils;
import com.veldanix.yx.model.utils.ResourceHelper;

import java.util.ArrayList;

public class FloatButtonManager implements Handler.Callback , View.OnClickListener,View.OnTouchListener {
    /**
     * Shared single instance, created on the first getInstance call; it keeps the last attached
     * activity and views between calls.
     */
    static FloatButtonManager instance;
    Activity activity;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    /**
     * Pixel size of the default display, read once in attach; used for the starting height and the
     * snap-to-edge midpoints.
     */
    int screenWidth,screenHeight;
    Handler handler;
    private ImageView floatIcon;
    private FrameLayout rootLayout,iconContainer;
    /**
     * Touch position relative to the touched view at ACTION_DOWN, compared with later ACTION_MOVE
     * positions to detect a drag.
     */
    private float downX,downY;
    /**
     * Set to true when a release snaps the button to the right edge; it starts false, so the first
     * layout aligns left.
     */
    private boolean onRight;
    /**
     * Message codes read by handleMessage: MSG_SHIFT tucks the button against its edge, and
     * MSG_HIDE stops and removes the rotating overlay.
     */
    private final int MSG_SHIFT=100;
    private final int MSG_HIDE = 101;
    private FloatDialog floatDialog;
    private AlertDialog menuDialog=null;
    private ArrayList<FloatMenuItem> menuItems=new ArrayList<FloatMenuItem>();
    /**
     * True from ACTION_DOWN until ACTION_UP; a MSG_SHIFT that runs while it is true does nothing.
     */
    private boolean dragging=false;
    private boolean upperHalf=true;
    ImageView rotateImage;
    /**
     * Returns the shared manager, creating it on the first call.
     */
    public static FloatButtonManager getInstance(){
        if(instance==null){
            instance=new FloatButtonManager();
        }
        return instance;
    }



    /**
     * Binds the manager to an activity and shows the button; it creates the handler, window params
     * and views the other methods use. The window starts at x=0 and y=3/7 of the screen height,
     * e.g. 840 px on a 1960 px tall display.
     */
    public void attach(Activity a){
        activity=a;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        handler=new Handler(this);
        // Replaces the system-service manager fetched above with the activity's own WindowManager,
        // which is the one the view is added to, updated through and removed from.
        windowManager= activity.getWindowManager();
        // Must come after screenHeight is read, because the window's y offset is derived from it.
        initLayoutParams();
        buildView();
        windowManager.addView(rootLayout,layoutParams);
        // applyGravity needs the child views from buildView to already carry FrameLayout params.
        applyGravity(onRight);
        onLayoutUpdated();
    }
    /**
     * Creates the view tree and starts the intro: a 0.5 s scale and fade of the icon container.
     * When it ends, the overlay starts spinning, hiding is scheduled 3 s later and tucking 5 s
     * later.
     */
    private View buildView(){
        //root
        rootLayout=new FrameLayout(activity);
        FrameLayout.LayoutParams params= DisplayUtils.createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(50,activity));
        params.gravity= Gravity.CENTER;
        rootLayout.setLayoutParams(params);
        //child
        iconContainer=new FrameLayout(activity);
        FrameLayout.LayoutParams iconParams=DisplayUtils.createLayoutParams(DisplayUtils.dpToPx(50,activity),DisplayUtils.dpToPx(50,activity));
        iconContainer.setLayoutParams(iconParams);
        iconParams.gravity= Gravity.CENTER;
        //icon
        floatIcon=new ImageView(activity);
        FrameLayout.LayoutParams floatIconParam=createIconParams();
        floatIcon.setLayoutParams(floatIconParam);
        floatIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The red-dot logo is chosen only when the session's login data has a red point value of 1
        // and a positive notice count; resetIcon switches back to the plain logo.
        if (SdkSessionManager.getInstance().getSession().loginBean.getRedPoint()==1 && SdkSessionManager.getInstance().getSession().loginBean.getNoticeNum()>0 ){
            floatIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity,"yw_logo_buoy_red"));
        }else{
            floatIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity,"buoy_logo"));
        }
        //rotate image
        FrameLayout.LayoutParams partnerParams=createIconParams();
        rotateImage=new ImageView(activity);
        rotateImage.setLayoutParams(partnerParams);
        rotateImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rotateImage.setVisibility(View.INVISIBLE);


        AnimationSet sampleAddAnimationSet=new AnimationSet(true);
        // Scales from half to full size, pivoting on the container's left-bottom corner (0 across,
        // 1 down, relative to itself).
        ScaleAnimation scaleAnimation=new ScaleAnimation(0.5f,1.0f,0.5f,1.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
        sampleAddAnimationSet.addAnimation(scaleAnimation);
        AlphaAnimation animation=new AlphaAnimation(0.5f,1.0f);
        sampleAddAnimationSet.addAnimation(animation);
        sampleAddAnimationSet.setDuration(500);
        sampleAddAnimationSet.setInterpolator(new AccelerateInterpolator());
        // With fill-after off, the container returns to its normal size and opacity once the intro
        // ends.
        sampleAddAnimationSet.setFillAfter(false);
        sampleAddAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateImage.setVisibility(View.VISIBLE);
                // Makes one full turn every 800 ms around the center of the parent container,
                // repeating until MSG_HIDE clears it.
                Animation rotateAnim=new RotateAnimation(0,360, Animation.RELATIVE_TO_PARENT,0.5f, Animation.RELATIVE_TO_PARENT,0.5f);
                rotateAnim.setInterpolator(new LinearInterpolator());
                rotateAnim.setRepeatCount(Animation.INFINITE);
                rotateAnim.setDuration(800L);
                rotateAnim.setRepeatMode(Animation.RESTART);
                rotateImage.startAnimation(rotateAnim);
                scheduleHide();
                // After 5 s, runs the shift by calling handleMessage directly on the handler's
                // thread instead of sending the message through the queue.
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        message.what = MSG_SHIFT;
                        handleMessage(message);
                    }
                }, 5000L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconContainer.startAnimation(sampleAddAnimationSet);
        // Clipping is off on both containers so the spinning overlay and the tucked, negatively
        // margined container can draw past their parent's bounds.
        iconContainer.setClipChildren(false);
        iconContainer.setClipToPadding(false);
        rootLayout.setClipChildren(false);
        rootLayout.setClipToPadding(false);
        iconContainer.addView(floatIcon);
        iconContainer.addView(rotateImage);
        rootLayout.addView(iconContainer);
        // onTouch returns false, so the view's own touch handling still runs and a tap reaches the
        // click listener below.
        rootLayout.setOnTouchListener(this);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogController.getInstance().showFloatDialog(activity, DialogController.FLOAT_DIALOG_TYPE.FLOAT, null);
            }
        });
        // Measures with unspecified specs so the root has a size before it is added to the window.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        return rootLayout;
    }

    /**
     * Restores the plain logo; floatIcon exists only after attach.
     */
    public void resetIcon(){
        floatIcon.setBackgroundResource(ResourceHelper.getDrawableId(activity,"buoy_logo"));
    }

    private void initLayoutParams() {
        layoutParams=new WindowManager.LayoutParams();
        // A window type in the application range; FLAG_NOT_FOCUSABLE leaves key input and focus
        // with the activity below.
        layoutParams.type=WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format= PixelFormat.TRANSLUCENT;
        layoutParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which onTouch
        // relies on when it copies raw touch coordinates into them.
        layoutParams.gravity=Gravity.LEFT|Gravity.TOP;
        layoutParams.x=0;
        layoutParams.y=screenHeight*3/7;
        layoutParams.width= ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Raw screen coordinates, used as the new window position during a move.
        final int x= (int) ev.getRawX();
        final int y= (int) ev.getRawY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                dragging=true;
                downX=ev.getX();
                downY=ev.getY();
                // Undoes any tucking by restoring a 50 dp container with no padding or margins;
                // the line below restores full opacity.
                prepareForDrag();
                layoutParams.alpha=1;
                windowManager.updateViewLayout(v,layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the nearer edge by comparing the window's x with the screen midpoint:
                // on a 1080 px wide screen, x=600 goes to 1080 (right) and x=400 goes to 0 (left).
                if(layoutParams.x>=screenWidth/2){
                    layoutParams.x=screenWidth;
                    onRight=true;
                }else if(layoutParams.x<screenWidth/2){
                    onRight=false;
                    layoutParams.x=0;
                }
                if(layoutParams.y>=screenHeight/2){
                    upperHalf=false;
                }else{
                    upperHalf=true;
                }
                applyGravity(onRight);
                windowManager.updateViewLayout(v, layoutParams);
                dragging=false;
                // Each release schedules another shift 5 s later, and earlier pending shifts are
                // not cancelled; each one skips its work only if a drag is in progress when it
                // runs.
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        Message message = handler.obtainMessage();
                        message.what = MSG_SHIFT;
                        handleMessage(message);
                    }
                }, 5000L);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX=ev.getX();
                float currentY=ev.getY();
                // Moves only when both axes changed by more than 3 px from the down point, so a
                // move of (10, 2) px is ignored.
                if(Math.abs(downX-currentX)>3&&Math.abs(downY-currentY)>3){
                    // The window stays put while the float dialog is showing.
                    if(floatDialog!=null&&floatDialog.isShowing()){
                        //DO NOTHING
                    }else{
                        // Places the window's top-left corner at the finger's raw position,
                        // without subtracting downX or downY.
                        layoutParams.x =x;
                        layoutParams.y = y;
                        windowManager.updateViewLayout(v, layoutParams);
                    }
                }
                break;
        }
        return false;
    }



    @Override
    public void onClick(View v) {
        // Opens the web dialog that matches the tapped menu item's type and ignores taps while the
        // menu dialog is showing; LOGOUT has no case and does nothing here.
        if(v instanceof FloatMenuItemView){
            if (menuDialog != null && menuDialog.isShowing()) {
                return;
            }
            FloatMenuItem item=((FloatMenuItemView) v).getMenuItem();
            FloatMenuItem.TYPE type=item.getType();
            switch (type) {
                case USER:
                    DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.USER, "0");
                    break;
                case GAME:
                    DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.GAME, "0");
                    break;
                case NEWS:
                    DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.NEWS, "0");
                    break;
                case GIFT:
                    DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.GIFT, "0");
                    break;
                case SERVICE:
                    DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.SERVICE, "0");
                    break;
                case BBS :
                    DialogController.getInstance().showWebDialog(activity, DialogController.WEB_TYPE.BBS, "0");
                    break;
            }
        }
    }

    /**
     * Handles MSG_SHIFT and MSG_HIDE when the delayed runnables call it directly, and returns true
     * for every message, including unknown codes.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what==MSG_SHIFT){
            if(dragging) return false;
            // tuck the button partly behind the screen edge and fade it
            FrameLayout.LayoutParams layoutParams;
            // This local hides the window-params field: these are the container's FrameLayout
            // params, while this.layoutParams below refers to the window's.
            layoutParams= (FrameLayout.LayoutParams) iconContainer.getLayoutParams();
            // Tucks two fifths of the container's width past the edge: a 50 dp container at 3x
            // density is 150 px wide, giving a margin of -60 px.
            int offset=layoutParams.width*2/5;
            if(onRight) {
                // On the right side, the margin is set only while the right margin is not yet
                // negative, so repeated shifts do not stack; the left branch reapplies the same
                // value each time.
                if (layoutParams.rightMargin <= 0) {
                    iconContainer.setPadding(7, 7, 0, 7);
                    layoutParams.setMargins(0, 0, -offset, 0);
                    iconContainer.setLayoutParams(layoutParams);
                }
            }else {
                layoutParams.setMargins(-offset, 0, 0, 0);
                iconContainer.setLayoutParams(layoutParams);
                iconContainer.setPadding(0, 7, 7, 7);
            }
            // Fades the whole window to 60% opacity; the next ACTION_DOWN restores it to 1.
            this.layoutParams.alpha=0.6f;
            windowManager.updateViewLayout(rootLayout,this.layoutParams);
            applyGravity(onRight);
            onLayoutUpdated();
        }else if(msg.what==MSG_HIDE){
            rotateImage.clearAnimation();
            rotateImage.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Returns new wrap-content params centered in the parent, so each image view gets its own
     * object.
     */
    private FrameLayout.LayoutParams createIconParams() {
        FrameLayout.LayoutParams partnerParams=new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        partnerParams.gravity= Gravity.CENTER;
        return partnerParams;
    }

    private void onLayoutUpdated() {
    }

    /**
     * Aligns the icon, the overlay and their container to the right or left edge, vertically
     * centered, so the tuck margins push the icon off the correct side.
     */
    private void applyGravity(boolean onRight) {
        int floatIconMargin=DisplayUtils.dpToPx(4,activity);
        int menuItemSize=DisplayUtils.dpToPx(58,activity);
        if(onRight){
            FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) floatIcon.getLayoutParams();
            params.gravity= Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            floatIcon.setLayoutParams(params);
            params= (FrameLayout.LayoutParams) rotateImage.getLayoutParams();
            params.gravity= Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            rotateImage.setLayoutParams(params);
            FrameLayout.LayoutParams iconContainerParam= (FrameLayout.LayoutParams) iconContainer.getLayoutParams();
            iconContainerParam.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            iconContainer.setLayoutParams(iconContainerParam);
        }else{
            FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) floatIcon.getLayoutParams();
            params.gravity= Gravity.LEFT|Gravity.CENTER_VERTICAL;
            floatIcon.setLayoutParams(params);
            params= (FrameLayout.LayoutParams) rotateImage.getLayoutParams();
            params.gravity= Gravity.LEFT|Gravity.CENTER_VERTICAL;
            rotateImage.setLayoutParams(params);
            FrameLayout.LayoutParams iconContainerParam= (FrameLayout.LayoutParams) iconContainer.getLayoutParams();
            iconContainerParam.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
            iconContainer.setLayoutParams(iconContainerParam);
        }
    }


    /**
     * After 3 s, handles MSG_HIDE directly, which stops the spin and removes the overlay from the
     * layout (GONE).
     */
    public void scheduleHide(){
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = MSG_HIDE;
                handleMessage(message);
            }
        }, 3000L);
    }

    /**
     * Clears any queued message with code 0, then synchronously removes the button window through
     * the window manager saved by attach.
     */
    public void detach(Activity activity){
        if(handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        windowManager.removeViewImmediate(rootLayout);
    }

    /**
     * Gives the container fresh 50 dp params pinned to the current side, dropping the margins and
     * padding that MSG_SHIFT applied.
     */
    private void prepareForDrag() {
        FrameLayout.LayoutParams floatIconParam= DisplayUtils.createLayoutParams(DisplayUtils.dpToPx(50,activity),DisplayUtils.dpToPx(50,activity));
        if(onRight){
            floatIconParam.gravity=Gravity.RIGHT;
        }else{
            floatIconParam.gravity=Gravity.LEFT;
        }
        iconContainer.setLayoutParams(floatIconParam);
        iconContainer.setPadding(0,0,0,0);
    }

}
