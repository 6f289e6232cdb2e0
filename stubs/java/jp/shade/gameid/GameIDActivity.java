/*
 * Stand-in for the studio's game-ID dialog (jp.shade library, not served anywhere): a field for
 * the ID and an OK button, which returns "class", "gameid", "result" 1 and the "type" and
 * "responder" it was given.
 */
package jp.shade.gameid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GameIDActivity extends Activity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final EditText id = new EditText(this);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("class", "GameIDActivity").putExtra("gameid", id.getText().toString())
					.putExtra("result", 1).putExtra("type", getIntent().getIntExtra("type", 0))
					.putExtra("responder", getIntent().getIntExtra("responder", 0)));
			finish();
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(id);
		layout.addView(ok);
		setContentView(layout);
	}
}
