/*
 * Lists the help questions and, on a tap, opens Anwsers with the question and the answer at the
 * same index. Both arrays are filled from string resources through the static MainInfo.m_oContext
 * while the activity object is being constructed, so that context has to be set before this screen
 * starts. A layout animation fades and slides each row in.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleria.R;

/**
 * 帮助-问题解答
 */
public class Problems extends NavitoActivity {

	private ListView lv;
	/**
	 * PROBLEMS and ANSWERS pair by index and must keep the same length, because the click handler
	 * reads both at the tapped position.
	 */
	final String[] PROBLEMS = {
			MainInfo.m_oContext.getString(R.string.question1), 
			MainInfo.m_oContext.getString(R.string.question2), 
			MainInfo.m_oContext.getString(R.string.question3), 
			MainInfo.m_oContext.getString(R.string.question4), 
			MainInfo.m_oContext.getString(R.string.question5), 
			MainInfo.m_oContext.getString(R.string.question6), 
			MainInfo.m_oContext.getString(R.string.question7), 
			MainInfo.m_oContext.getString(R.string.question8), };
	final String[] ANSWERS = {
			MainInfo.m_oContext.getString(R.string.answer1),
			MainInfo.m_oContext.getString(R.string.answer2),
			MainInfo.m_oContext.getString(R.string.answer3),
			MainInfo.m_oContext.getString(R.string.answer4),
			MainInfo.m_oContext.getString(R.string.answer5),
			MainInfo.m_oContext.getString(R.string.answer6),
			MainInfo.m_oContext.getString(R.string.answer7),
			MainInfo.m_oContext.getString(R.string.answer8), };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uiproblems);

		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		for (int i = 0; i < PROBLEMS.length; i++) {

			adapter.addItem(new SelectItem(getResources()
					.getDrawable(R.drawable.lefticon), PROBLEMS[i], null, false));
		}
		lv = (ListView) findViewById(R.id.problemslist);
		lv.setAdapter(adapter);
		/* LayoutAnimation */
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		/* LayoutAnimation */
		lv.setLayoutAnimation(controller);
		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putString("question", PROBLEMS[position]);
				bundle.putString("answer", ANSWERS[position]);
				Intent myIntent = new Intent();
				myIntent.putExtras(bundle);
				myIntent.setClass(Problems.this, Anwsers.class);
				Problems.this.startActivity(myIntent);
			}
		});

	}

}
