/*
 * Shows a non-cancelable message dialog whose title and message come from the launching intent's
 * extras.
 */
package mx.cydeno.stickers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

import mx.cydeno.stickers.fragment.dialog.PushMessageDialogFragment;

public class SimpleMessageActivity extends ActionBarActivity {

  public static final String EXTRA_TITLE = "mx.cydeno.stickers.extra.TITLE";
  public static final String EXTRA_MESSAGE = "mx.cydeno.stickers.extra.MESSAGE";

  private static final String FRAG_TAG_SIMPLE_MESSAGE_DIALOG = "frag_tag_ios_dialog";

  @Override
  protected void onCreate( Bundle savedInstanceState ) {

    super.onCreate( savedInstanceState );

    Intent callingIntent = getIntent();

    String title = callingIntent.getStringExtra( EXTRA_TITLE );
    String message = callingIntent.getStringExtra( EXTRA_MESSAGE );

    // Shown only on first creation, because after recreation the fragment manager restores the
    // dialog already shown and a second one would appear.
    if ( null == savedInstanceState ) {
      DialogFragment df = PushMessageDialogFragment.newInstance( title, message );
      df.setCancelable( false );
      df.show( getSupportFragmentManager(), FRAG_TAG_SIMPLE_MESSAGE_DIALOG );
    }
  }
}
