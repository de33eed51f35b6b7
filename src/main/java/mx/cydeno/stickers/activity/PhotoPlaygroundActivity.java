/*
 * Lets the user place, scale, rotate and erase sticker images over a cropped photo and a frame,
 * then has a worker fragment save the playground container and opens the effects screen with the
 * saved file. When a sticker is picked in the grid fragment, setStickerPath decodes the asset on a
 * background task and adds a Sticker view to the canvas, recording its view id and asset path in
 * two index-aligned lists. Touching a sticker selects it and shows an erase button. Two-finger
 * canvas gestures rotate the selected sticker, and pinches scale it through ScaleListener.
 * onSaveInstanceState snapshots each sticker's transform and margins so onCreate can rebuild them
 * after recreation.
 */
package mx.cydeno.stickers.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mx.cydeno.stickers.R;
import mx.cydeno.stickers.app.ProgressDialogFragment;
import mx.cydeno.stickers.fragment.ImageGridFragment;
import mx.cydeno.stickers.fragment.worker.SavePhotoWorkerFragment;
import mx.cydeno.stickers.util.BuildVersionUtils;
import mx.cydeno.stickers.util.PhotoFileUtils;
import mx.cydeno.stickers.util.StickersPackagePackage;
import mx.cydeno.stickers.widget.Sticker;

public class PhotoPlaygroundActivity extends AbstractPlaygroundActivity implements
    ImageGridFragment.ImageGridFragmentCallbacks,
    SavePhotoWorkerFragment.SavePhotoCallbacks,
    Sticker.OnStickerTouchListener,
    View.OnTouchListener {

  /**
   * Asset path of the frame drawn over the photo; getFramePhotoPath throws if it is missing or
   * empty, so the activity cannot start without it.
   */
  public static final String EXTRA_FRAME_PHOTO_PATH =
      StickersPackagePackage.buildExtraKey( "FRAME_PHOTO_PATH" );

  private static final String STATE_IS_SAVING = "state_is_saving";
  private static final String KEY_STICKER_PATHS = "sticker_paths";
  private static final String KEY_STICKER_VIEW_PARAMS = "mStickerViews";
  private static final String FRAG_TAG_STICKERS_FRAGMENT = "stickers_fragment";
  private static final String FRAG_TAG_SAVE_PROGRESS_DIALOG = "frag_tag_save_progress_dialog";


  /**
   * Sticker view ids are START_ID plus one past the highest id in use when added, so the first is
   * 100, the second 101, and so on.
   */
  private static final int START_ID = 100;
  // Min and Max zoom to stickers
  private static final float MIN_ZOOM = 0.5f;
  private static final float MAX_ZOOM = 1.0f;

  private String mFramePhotoPath;
  private ImageGridFragment mStickersGridFragment;
  private SavePhotoWorkerFragment mSavePhotoWorkerFragment;
  private ViewGroup mPlaygroundContainer;
  private ImageView mIvPhoto;
  private ViewGroup mCanvas;
  private ImageView mEraseButton;
  private ImageView mFrameView;

  // Sticker logic
  private Sticker mSticker;
  /**
   * View ids of the stickers currently on the canvas; an entry is added when a sticker's bitmap
   * arrives and removed when it is erased.
   */
  private ArrayList<Integer> mStickerIds;
  /**
   * Asset path of each sticker, at the same index as its id in mStickerIds; onSaveInstanceState
   * relies on this pairing.
   */
  private ArrayList<String> mStickersPaths;
  /**
   * Filled only in onSaveInstanceState and on restore, one map of transform and margin values per
   * sticker in mStickerIds order.
   */
  private ArrayList<HashMap<String, Float>> mStickerListParams;
  /**
   * Id of the sticker that gestures and the erase button act on; it starts at 0, which no sticker
   * id uses because ids start at START_ID.
   */
  private int mSelectedSticker = 0;

  // Scale parameters
  private ScaleGestureDetector mScaleDetector;
  /**
   * One factor is shared by all stickers, so pinching a newly selected sticker continues from the
   * last pinched scale rather than from that sticker's own scale.
   */
  private float mScaleFactor = 1.0f;

  // Angle touch parameters
  private float mStartRot;
  /**
   * Accumulated angle offset carried between two-finger gestures; see onTouch for how it combines
   * with mStartRot.
   */
  private float mStartAngle;
  private float mRotation;
  
  /* State variables. */

  private boolean mIsSaving;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );


    mStickerIds = new ArrayList<Integer>();
    mStickersPaths = new ArrayList<String>();
    mStickerListParams = new ArrayList<HashMap<String, Float>>();

    mIvPhoto = (ImageView) findViewById( R.id.iv_photo );

    // The crop URI's string form is used directly as a file path, and the photo is center-cropped
    // to 800 by 800 without using Picasso's memory cache.
    Uri cropUri = getIntent().getData();

    int imageSize = 800;
    Picasso.with( this )
            .load( new File(cropUri.toString()))
            .error( R.drawable.ic_launcher )
            .skipMemoryCache()
            .resize( imageSize, imageSize )
            .centerCrop()
            .into( mIvPhoto );

    mPlaygroundContainer = (ViewGroup) findViewById( R.id.layout_playground );

    mCanvas = (ViewGroup) findViewById( R.id.canvas );
    // The canvas receives all touches so rotation and pinch gestures work anywhere on it, not only
    // on the sticker itself.
    mCanvas.setDrawingCacheEnabled( true );
    mCanvas.setOnTouchListener( this );

    // Create our Scale gesture detector
    mScaleDetector = new ScaleGestureDetector( this, new ScaleListener() );

    mFrameView = (ImageView) findViewById( R.id.mgv_frame );
    Picasso.with( this )
        .load( StickersPackagePackage.buildAssetUri( getFramePhotoPath() ) )
        .into( mFrameView );

    if ( null != savedInstanceState ) {

      mStickersPaths = savedInstanceState.getStringArrayList(KEY_STICKER_PATHS);
      mStickerListParams = (ArrayList<HashMap<String, Float>>)
              savedInstanceState.getSerializable(KEY_STICKER_VIEW_PARAMS);

      int stickerPathsSize = mStickersPaths.size();
      for (int i = 0; i < stickerPathsSize; i++) {
        String path = mStickersPaths.get(i);
        // Every restored sticker except the last is flagged, so only the last one keeps a touch
        // listener.
        addStickerWithParams( path, mStickerListParams.get(i), i, i + 1 < stickerPathsSize);
      }

      mIsSaving = savedInstanceState.getBoolean( STATE_IS_SAVING );
    }

    // After recreation the grid fragment is found by tag instead of being added a second time.
    addStickerFragment();

    mSavePhotoWorkerFragment = SavePhotoWorkerFragment.findOrCreateInstance(
            getSupportFragmentManager() );

    // If the saved state says a save was in progress but the worker no longer has a task running
    // or pending, the stale progress dialog is dismissed and the flag cleared.
    if ( mIsSaving && !mSavePhotoWorkerFragment.isTaskRunningOrPending() ) {
      dismissSaveProgressDialog( false );
      mIsSaving = false;
    }

    ActionBar actionBar = getSupportActionBar();

    actionBar.setDisplayUseLogoEnabled( true );
    actionBar.setDisplayHomeAsUpEnabled( true );
    actionBar.setHomeButtonEnabled( true );
    actionBar.setLogo( R.drawable.soloenmexico );
  }

  private void showSaveProgressDialog() {
    FragmentManager fm = getSupportFragmentManager();
    DialogFragment df = (DialogFragment) fm.findFragmentByTag( FRAG_TAG_SAVE_PROGRESS_DIALOG );

    // Only one progress dialog is shown; a dialog restored by the fragment manager is reused.
    if ( null == df ) {
      df = ProgressDialogFragment.newInstance( getString( R.string.working ),
                                               getString( R.string.working_saving_photo ) );
      df.setCancelable( false );
      df.show( fm, FRAG_TAG_SAVE_PROGRESS_DIALOG );
    }
  }

  private void dismissSaveProgressDialog( boolean allowStateLoss ) {
    FragmentManager fm = getSupportFragmentManager();
    DialogFragment df = (DialogFragment) fm.findFragmentByTag( FRAG_TAG_SAVE_PROGRESS_DIALOG );

    if ( null != df ) {
      // Allowing state loss lets the dialog be dismissed without an exception after the activity's
      // state has been saved.
      if ( allowStateLoss ) {
        df.dismissAllowingStateLoss();
      } else {
        df.dismiss();
      }
    }
  }

  @SuppressLint("NewApi")
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Rebuild the parameters so they match the current stickers
    mStickerListParams.clear();

    // Each live sticker view is read back in mStickerIds order; margins are stored as floats and
    // truncated back to int on restore.
    int elements = mStickerIds.size();
    if (elements > 0) {
      for (int i = 0; i < elements; i++) {
        int id = mStickerIds.get(i);
        Sticker sticker = (Sticker) findViewById(id);

        HashMap<String, Float> stickerParams = new HashMap<String, Float>();
        stickerParams.put(Sticker.SCALE, sticker.getScaleFactor());
        stickerParams.put(Sticker.PIVOT_X, sticker.getPivotX());
        stickerParams.put(Sticker.PIVOT_Y, sticker.getPivotY());
        stickerParams.put(Sticker.ROTATION, sticker.getRotation());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sticker.getLayoutParams();

        stickerParams.put(Sticker.LEFT_MARGIN, (float) layoutParams.leftMargin);
        stickerParams.put(Sticker.RIGHT_MARGIN, (float) layoutParams.rightMargin);
        stickerParams.put(Sticker.TOP_MARGIN, (float) layoutParams.topMargin);
        stickerParams.put(Sticker.BOTTOM_MARGIN, (float) layoutParams.bottomMargin);

        mStickerListParams.add(stickerParams);
      }
    }


    // Paths are saved in their own order, and onCreate pairs path i with params map i, so both
    // lists must stay aligned with mStickerIds.
    outState.putStringArrayList(KEY_STICKER_PATHS, mStickersPaths);
    outState.putSerializable(KEY_STICKER_VIEW_PARAMS, mStickerListParams);
    outState.putBoolean(STATE_IS_SAVING, mIsSaving);
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {

    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate( R.menu.activity_playground, menu );
    return true;
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item ) {
    boolean handled;

    switch ( item.getItemId() ) {

      case android.R.id.home:
        finish();
        handled = true;
        break;

      case R.id.menu_item_next:
        // Try remove the eraser button, in case is shown in actual screen
        try {
          // Takes the erase button off the canvas before saving; the try ignores any exception
          // from removeView, for example when no button was ever created.
          mCanvas.removeView( mEraseButton );
        } catch(Exception e) {}

        File savePhoto = PhotoFileUtils.getCropStickersTempFilePath();
        if ( null == savePhoto ) {
          Toast.makeText( PhotoPlaygroundActivity.this,
                  R.string.error_save_image, Toast.LENGTH_LONG ).show();
          handled = true;
          break;
        }

        // The flag is set before the worker starts so a recreation during the save still knows a
        // dialog is showing.
        mIsSaving = true;
        showSaveProgressDialog();
        mSavePhotoWorkerFragment.execute( mPlaygroundContainer, savePhoto.getAbsolutePath() );

        handled = true;
        break;


      default:
        handled = super.onOptionsItemSelected( item );
    }

    return handled;
  }

  private void addStickerFragment() {
    FragmentManager fm = getSupportFragmentManager();
    mStickersGridFragment = (ImageGridFragment) fm.findFragmentByTag(
        FRAG_TAG_STICKERS_FRAGMENT );

    if ( null == mStickersGridFragment ) {
      FragmentTransaction ft = fm.beginTransaction();
      // The grid fragment calls setStickerPath when a sticker is picked.
      mStickersGridFragment = (ImageGridFragment) ImageGridFragment.newInstance( ImageGridFragment.PATH_STICKERS );
      ft.add( R.id.fragment_container, mStickersGridFragment, FRAG_TAG_STICKERS_FRAGMENT );
      ft.commit();
    }
  }

  @Override
  public void onPhotoSaved() {

    mIsSaving = false;
    // The dialog is dismissed before the file check, so a missing file only shows a toast and the
    // user stays on this screen.
    dismissSaveProgressDialog(true);

    Intent intent = new Intent(PhotoPlaygroundActivity.this, EffectsPlaygroundActivity.class);

    File savePhoto = PhotoFileUtils.getCropStickersTempFilePath();

    if (null == savePhoto || !savePhoto.exists()) {
      Toast.makeText(PhotoPlaygroundActivity.this, R.string.error_save_image, Toast.LENGTH_LONG).show();
      return;
    }

    intent.setData( Uri.fromFile( savePhoto ) );

    intent.putExtra(EffectsPlaygroundActivity.EXTRA_ORIGINAL_PHOTO_PATH, getOriginalPhotoPath());

    startActivity(intent);
  }

  @Override
  public void onErrorWhileSaving() {
    mIsSaving = false;
    Toast.makeText( PhotoPlaygroundActivity.this, R.string.error_save_image, Toast.LENGTH_SHORT )
        .show();
    dismissSaveProgressDialog( true );
  }

  @Override
  public void onCancelled() {
    dismissSaveProgressDialog( true );
  }

  @SuppressLint("ClickableViewAccessibility")
  private void addStickerWithParams( final String path,
                                     final HashMap<String, Float> params,
                                     final int index, final boolean isNotLast
  ) {
    // The asset is decoded in doInBackground off the UI thread; onPostExecute runs on the UI
    // thread to build the view. Inside doInBackground, params is the String argument array and
    // shadows the method's params map, which onPostExecute reads.
    new AsyncTask<String, Void, Bitmap>() {

      @Override
      protected Bitmap doInBackground(String... params) {
        Bitmap stickerBitmap = null;

        BufferedInputStream buffIn = null;
        try {
          buffIn = new BufferedInputStream( getAssets().open( params[0] ) );
          stickerBitmap = BitmapFactory.decodeStream( buffIn );

        } catch (IOException e) {
          // error while reading file
        } finally {
          if ( null != buffIn ) {
            try {
              buffIn.close();
            } catch ( IOException ioe ) {
              // ignored
            }
          }
        }

        return stickerBitmap;
      }

      @Override
      protected void onPostExecute( final Bitmap stickerBitmap ) {

        float scale = params.get(Sticker.SCALE);
        float rotation = params.get(Sticker.ROTATION);
        float pivotX = params.get(Sticker.PIVOT_X);
        float pivotY = params.get(Sticker.PIVOT_Y);
        float leftMargin = params.get(Sticker.LEFT_MARGIN);
        float rightMargin = params.get(Sticker.RIGHT_MARGIN);
        float topMargin = params.get(Sticker.TOP_MARGIN);
        float bottomMargin = params.get(Sticker.BOTTOM_MARGIN);

        // Get sticker and set a new identifier
        mSticker = new Sticker( PhotoPlaygroundActivity.this, scale, pivotX, pivotY, rotation );

        // Restored stickers get ids by their saved position, so with three saved stickers the ids
        // are 100, 101 and 102.
        int id = START_ID + index;
        // Add id to list to know views to scale
        mSticker.setId(id);
        mStickerIds.add(id);

        mCanvas.addView(mSticker);

        mSticker.setImageBitmap( stickerBitmap );

        if (isNotLast) {
          mSticker.setOnTouchListener( null );
        }

        // Set parameters to sticker
        int containerSize = getStickerContainerSize( mSticker );
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams( containerSize, containerSize );

        layoutParams.leftMargin = (int) leftMargin;
        layoutParams.topMargin = (int) topMargin;
        layoutParams.rightMargin = (int) rightMargin;
        layoutParams.bottomMargin = (int) bottomMargin;

        mSticker.setLayoutParams(layoutParams);
        mSticker.setOriginalSize(containerSize);

        // Update values in view
        mSticker.scale(scale);
        mSticker.updateRotation(rotation, pivotX, pivotY);
        mSticker.updateStickerView();

      }

    }.execute( path );
  }

  private void addSticker( final String path ) {

    // Unlike the restore path, this decode downsamples the asset to the canvas size, reading the
    // image twice: bounds first, then pixels.
    new AsyncTask<String, Void, Bitmap>() {

      @Override
      protected Bitmap doInBackground(String... params) {
        Bitmap stickerBitmap = null;

        InputStream is = null;
        try {
          is = getAssets().open( params[0] );

          // First decode with inJustDecodeBounds=true to check dimensions
          final BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeStream( is, null, options );

          // Calculate inSampleSize
          options.inSampleSize = calculateInSampleSize( options, mCanvas.getHeight(), mCanvas
              .getWidth() );

          // Decode bitmap with inSampleSize set
          options.inJustDecodeBounds = false;

          // On KitKat and up the stream is reopened before decoding it a second time
          if ( BuildVersionUtils.isKitKatOrUp() ) {
            is.close();
            is = getAssets().open( params[0] );
          }
          stickerBitmap = BitmapFactory.decodeStream( is, null, options );

        } catch ( IOException e ) {
        } finally {
          if ( null != is ) {
            try {
              is.close();
            } catch ( IOException ioe ) {
            }
          }
        }

        return stickerBitmap;
      }

      @Override
      protected void onPostExecute( final Bitmap stickerBitmap ) {
        // Get sticker and set a new identifier
        mSticker = new Sticker( PhotoPlaygroundActivity.this );
        // Taken when the sticker is added, one past the highest id in use, so neither an id freed
        // by erasing nor a second pick made before this one arrived gives an id still in use.
        int elements = mStickerIds.isEmpty() ? 0 : Collections.max( mStickerIds ) - START_ID + 1;
        int id = START_ID + elements;
        // Add id to list to know views to scale
        mSticker.setId(id);
        mStickerIds.add(id);
        // The path is added in the same step as the id so both lists keep the same index.
        mStickersPaths.add(path);


        mCanvas.addView(mSticker);

        mSticker.setImageBitmap(stickerBitmap);

        int containerSize = getStickerContainerSize(mSticker);
        mSticker.setOriginalSize(containerSize);

        // Update values in view
        mSticker.updateStickerView();

      }

    }.execute( path );
  }

  /**
   * Takes the larger intrinsic dimension of the sticker's drawable and enlarges it by 25 percent,
   * truncated; a 200 by 160 drawable gives a 250 by 250 container.
   */
  public int getStickerContainerSize(Sticker sticker) {
    // The StickerContainer must be of square
    Drawable stickerDrw = sticker.getDrawable();
    int height = stickerDrw.getIntrinsicHeight();
    int width = stickerDrw.getIntrinsicWidth();
    int imgSize = height;

    if ( width >= height ) {
      imgSize = width;
    }
    // Make the view bigger
    imgSize = (int) (imgSize * 1.25);

    return imgSize;
  }

  private String getFramePhotoPath() {
    mFramePhotoPath = getIntent().getStringExtra( EXTRA_FRAME_PHOTO_PATH );
    if ( TextUtils.isEmpty( mFramePhotoPath ) ) {
      throw new IllegalArgumentException( "You must pass an EXTRA_FRAME_PHOTO_PATH (String)" );
    }

    return mFramePhotoPath;
  }

  private void createEraseButton(final int id) {

    mEraseButton =  new ImageView(this);
    mEraseButton.setId(R.id.erase_button);
    mEraseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_remove));
    mEraseButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Remove views
        mCanvas.removeView( findViewById( R.id.erase_button ) );
        mCanvas.removeView( findViewById( mSelectedSticker ) );

        // Remove from sticker identifiers and paths, which stay index-aligned
        int index = mStickerIds.indexOf( mSelectedSticker );
        mStickerIds.remove( index );
        mStickersPaths.remove( index );
      }
    });

    // Set eraser button position
    setEraseButtonPosition(id);
  }

  public void setEraseButtonPosition(int id) {
    try {
      // Removing the button first avoids adding a view that already has a parent, which
      // ViewGroup.addView rejects with an exception.
      mCanvas.removeView( mEraseButton );
    } catch(Exception e) {
      // ignore
    }
    RelativeLayout.LayoutParams layoutParams =
            new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                                             RelativeLayout.LayoutParams.WRAP_CONTENT );

    // Anchors the button to the top-left corner of the sticker with the given id.
    layoutParams.addRule( RelativeLayout.ALIGN_TOP, id);
    layoutParams.addRule( RelativeLayout.ALIGN_LEFT, id);

    mEraseButton.setLayoutParams(layoutParams);
    mCanvas.addView(mEraseButton);
  }

  @Override
  public void onStickerTouch(int id) {
    mSelectedSticker = id;

    // On the first touch mEraseButton is still null, so positioning throws and the button is
    // created instead, which also positions it.
    try {
      setEraseButtonPosition(mSelectedSticker);

    } catch( Exception e) {
      createEraseButton(mSelectedSticker);
    }

    // While a sticker is held, every other sticker is disabled; onStickerRelease re-enables them
    // with the same loop.
    int elements = mStickerIds.size();

    // Disable stickers except selected
    for (int i = 0; i < elements; i++) {
      int currentId = mStickerIds.get(i);
      if (currentId != id) {
        Sticker currentSticker = (Sticker) findViewById(currentId);
        currentSticker.setEnabled(false);
      }
    }
  }

  @Override
  public void onStickerRelease(int id) {

    int elements = mStickerIds.size();

    // Enable stickers except selected
    for (int i = 0; i < elements; i++) {
      int currentId = mStickerIds.get(i);
      if (currentId != id) {
        Sticker currentSticker = (Sticker) findViewById(currentId);
        currentSticker.setEnabled(true);
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean handled = false;
    
    try {
      int eventMasked = event.getActionMasked();
      // If no view with mSelectedSticker is on the canvas, tmpSticker is null and a two-finger
      // move throws, so the event is reported unhandled and skips the scale detector.
      Sticker tmpSticker = (Sticker) mCanvas.findViewById(mSelectedSticker);

      switch (eventMasked) {
        case MotionEvent.ACTION_POINTER_DOWN:
          // Records the starting angle between the first two pointers when a second finger goes
          // down.
          mStartRot = rotation(event);
          break;

        case MotionEvent.ACTION_MOVE:

          if (event.getPointerCount() >= 2 ) {
            float pivotX, pivotY;

            Rect bounds = tmpSticker.getDrawable().getBounds();
            // Rotation pivots on the center of the drawable's bounds.
            pivotX = bounds.width() / 2f;
            pivotY = bounds.height() / 2f;

            float currentRotation = rotation(event);
            // Rotation is the angle turned since the second finger went down, minus mStartAngle.
            // Starting at 10 degrees and moving to 40 with mStartAngle 0 gives 30; on pointer up
            // mStartAngle becomes -30, so a next gesture from 0 to 20 gives 20 - 0 + 30 = 50.
            mRotation = currentRotation - mStartRot - mStartAngle;
            tmpSticker.updateRotation(mRotation, pivotX, pivotY);
          }

          break;

        case MotionEvent.ACTION_POINTER_UP:
          mStartAngle = -mRotation;
          break;
      }

      // Every event also reaches the scale detector, so pinch and rotation can happen in the same
      // gesture.
      mScaleDetector.onTouchEvent(event);
      handled = true;

    } catch (NullPointerException npe) {
      handled = false;
    }
    
    return handled;
  }

  @Override
  public void setStickerPath( String path ) {
    // Callback from the sticker grid: each pick adds a new sticker and does not replace the
    // selected one.
    addSticker( path );
  }

  /**
   * Inner class for scale listener (Pinch Zoom)
   */
  public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      // Scale factor only creates the real scale by the user
      mScaleFactor *= detector.getScaleFactor();

      // Don't let the object get too small or too large.
      mScaleFactor = Math.max(MIN_ZOOM, Math.min(mScaleFactor, MAX_ZOOM));

      try {
        // Any exception, such as no sticker being selected, is ignored, but mScaleFactor has
        // already changed.
        Sticker tmpSticker = (Sticker) mCanvas.findViewById(mSelectedSticker);
        tmpSticker.scale(mScaleFactor);

      } catch(Exception e) {
        // ignored
      }

      return true;
    }
  }

  /**
   * Compute the "in sample size" for bitmap
   */
  protected static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // An image that fits inside both requested sides is decoded at full size.
    if (height > reqHeight || width > reqWidth) {

      // The first guess divides the shorter side by its requested side. The loop then raises the
      // sample size until the decoded area is at most twice the requested area. A 2000 by 1000
      // image for a 500 by 500 canvas starts at ceil(1000 / 500) = 2, and 2,000,000 / 4 = 500,000
      // is not above 2 × 250,000, so it stays 2.
      if (width > height) {
        inSampleSize = (int)Math.ceil((float) height / (float) reqHeight);
      }
      else {
        inSampleSize = (int)Math.ceil((float) width / (float) reqWidth);
      }

      float factor = (float)width * (float)height;
      float reqFactor = (float)reqWidth * (float)reqHeight;
      reqFactor *= 2;

      while ( factor / (inSampleSize * inSampleSize)  > reqFactor )  {
        inSampleSize++;
      }

    }

    return inSampleSize;
  }

  /**
   * Get current rotation
   */
  private float rotation(MotionEvent event) {
    // Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0; pointer 0 at
    // (10,10) and pointer 1 at (0,0) gives 45.
    double delta_x = event.getX(0) - event.getX(1);
    double delta_y = event.getY(0) - event.getY(1);
    double radians = Math.atan2(delta_y, delta_x);
    return (float) Math.toDegrees(radians);
  }
}
