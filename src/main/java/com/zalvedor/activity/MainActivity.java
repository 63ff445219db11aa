/*
 * Hosts four tab pages in one container and switches between them. A tap on a tab header calls
 * select, which creates and adds a page's fragment the first time it is chosen, hides the page
 * shown before, shows the chosen one and recolours the four tab icons and labels. The field
 * current records the shown page and is shared with onKeyDown, which hands the back key to that
 * page's own onKeyDown. The activity registers with ExitUtil so that exit() can finish it.
 */
package com.zalvedor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvedor.fragment.ChatFragment;
import com.zalvedor.fragment.IndexFragment;
import com.zalvedor.fragment.MeFragment;
import com.zalvedor.fragment.SetFragment;
import com.zalvedor.util.ExitUtil;

/*
 * 主界面：首页、家校互动、我的、设置四个标签
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	private IndexFragment indexFragment;
	private ChatFragment chatFragment;
	private MeFragment meFragment;
	private SetFragment setFragment;
	private Fragment current;
	/**
	 * imgs and texts are indexed 0 to 3 in tab order, the same index that select receives and that
	 * normal and pressed use.
	 */
	private ImageView[] imgs = new ImageView[4];
	private TextView[] texts = new TextView[4];
	/**
	 * normal[j] and pressed[j] must stay in the same order as imgs; select shows pressed[j] only
	 * for the chosen index.
	 */
	private int[] normal = { R.drawable.tab_weixin_normal, R.drawable.tab_find_frd_normal,
			R.drawable.tab_address_normal, R.drawable.tab_settings_normal };
	private int[] pressed = { R.drawable.tab_weixin_pressed, R.drawable.tab_find_frd_pressed,
			R.drawable.tab_address_pressed, R.drawable.tab_settings_pressed };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered first, so that ExitUtil.exit() can finish this screen along with the others.
		ExitUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		findViewById(R.id.tab_weixin).setOnClickListener(this);
		findViewById(R.id.tab_frd).setOnClickListener(this);
		findViewById(R.id.tab_address).setOnClickListener(this);
		findViewById(R.id.tab_settings).setOnClickListener(this);
		imgs[0] = (ImageView) findViewById(R.id.tab_weixin_img);
		imgs[1] = (ImageView) findViewById(R.id.tab_frd_img);
		imgs[2] = (ImageView) findViewById(R.id.tab_address_img);
		imgs[3] = (ImageView) findViewById(R.id.tab_settings_img);
		texts[0] = (TextView) findViewById(R.id.tab_weixin_text);
		texts[1] = (TextView) findViewById(R.id.tab_frd_text);
		texts[2] = (TextView) findViewById(R.id.tab_address_text);
		texts[3] = (TextView) findViewById(R.id.tab_settings_text);

		//默认显示首页
		select(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_weixin:
			select(0);
			break;
		case R.id.tab_frd:
			select(1);
			break;
		case R.id.tab_address:
			select(2);
			break;
		case R.id.tab_settings:
			select(3);
			break;
		}
	}

	/*
	 * 切换标签
	 */
	private void select(int i) {
		// Hiding the old page, adding a new one and showing the chosen one all go into this single
		// transaction and are committed together.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		Fragment f;
		// Any index other than 0, 1 or 2 falls to default; select(7), for example, shows the
		// settings page but highlights no tab, because j never equals 7 in the loop below.
		switch (i) {
		case 0:
			// Each fragment is created and added only once; later selections only hide and show
			// it, so its view state survives tab switches.
			if (indexFragment == null) {
				indexFragment = new IndexFragment();
				ft.add(R.id.layou, indexFragment);
			}
			f = indexFragment;
			break;
		case 1:
			if (chatFragment == null) {
				chatFragment = new ChatFragment();
				ft.add(R.id.layou, chatFragment);
			}
			f = chatFragment;
			break;
		case 2:
			if (meFragment == null) {
				meFragment = new MeFragment();
				ft.add(R.id.layou, meFragment);
			}
			f = meFragment;
			break;
		default:
			if (setFragment == null) {
				setFragment = new SetFragment();
				ft.add(R.id.layou, setFragment);
			}
			f = setFragment;
			break;
		}
		ft.show(f);
		ft.commit();
		// current is set as soon as the transaction is committed, and onKeyDown reads this field
		// rather than asking the fragment manager.
		current = f;
		for (int j = 0; j < 4; j++) {
			// For select(2), tab 2 gets its pressed drawable and green text, and tabs 0, 1 and 3
			// get their normal drawable and grey text.
			imgs[j].setImageResource(j == i ? pressed[j] : normal[j]);
			texts[j].setTextColor(j == i ? Color.parseColor("#2E9E4F") : Color.parseColor("#777777"));
		}
	}

	//返回键交给当前标签的退出对话框
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Compares references; any page that is not one of the first three falls to the last
			// branch, which hands the key to setFragment.
			if (current == indexFragment) {
				return indexFragment.onKeyDown(keyCode, event);
			} else if (current == chatFragment) {
				return chatFragment.onKeyDown(keyCode, event);
			} else if (current == meFragment) {
				return meFragment.onKeyDown(keyCode, event);
			} else {
				return setFragment.onKeyDown(keyCode, event);
			}
		}
		// Keys other than back get the activity's default handling.
		return super.onKeyDown(keyCode, event);
	}
}
