/*
 * Shows a tappable bar that reads a continue prompt plus, on a smaller second line, the root
 * catalog name stored in RecentRec. The bar text is refreshed on resume and whenever the course
 * selector shrinks. A tap from a signed-in user with a stored record first restores the global
 * bank type and catalog scope from RecentRec, then opens QuizActivity with the stored entry and
 * catalog id. Guests get a login prompt instead. When the quiz returns, onActivityResult opens the
 * list screen that matches the stored entry.
 */
package com.nd.up91.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.nd.up91.view.constant.BundleKey;
import com.nd.up91.view.FavorActivity;
import com.nd.up91.view.catalog.NonRootCatalogActivity;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.domain.BankType;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.common.android.helper.L;
import com.up91.common.android.helper.ToastHelper;

/**
 * 最近一次作答记录提示条.
 */
public class RecentRecFragment extends Fragment implements View.OnClickListener, CourseSelectFragment.OnExpandChangedListener {

	private TextView mTVRecentRec;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recent_rec, container, false);
		mTVRecentRec = (TextView) v.findViewById(R.id.tv_dashboard_recentrec);
		mTVRecentRec.setOnClickListener(this);
        return v;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Re-read on every resume because QuizActivity may store a new root catalog name through
	    // RecentRec while this fragment is hidden.
	    updateCatalogName();
	}

	private void updateCatalogName() {

	    String prefix = getString(R.string.homePage_continue);
	    String catalogName = RecentRec.getRootCatalogName();
	    SpannableString catalogNameSpan;
	    
	    // With a name the text becomes prefix, newline, name; without one only the prefix is
	    // shown.
	    if (catalogName != null) {
	        L.i(getClass(), "catalogName" + catalogName.toString());
            catalogNameSpan = new SpannableString("\n" + catalogName);
	        // The span runs from 0 to name length plus one so it covers the leading newline and
	        // the whole name, shrinking that line to 70%; for a 4-character name it covers indices
	        // 0 to 5 of the 5-character string.
	        catalogNameSpan.setSpan(new RelativeSizeSpan(0.7f), 0, catalogName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    } else {
	        catalogNameSpan = new SpannableString("");
	        L.i(getClass(), "catalogName is null");
	    }
	    
	    CharSequence s = new SpannableStringBuilder(prefix).append(catalogNameSpan);
	    mTVRecentRec.setText(s);
	}
	
	@Override
	public void onClick(View v) {
		// checkIsGuest shows the login prompt itself, so a guest tap does nothing else here.
		if (!checkIsGuest(RecentRecFragment.class)) {
            MobclickAgent.onEvent(getActivity(), "USER_MAIN_CONTINUE");
	        if (RecentRec.hasRec()) {
	            // changeENV must run before navi2Quiz: QuizActivity copies the current global bank
	            // type and catalog scope into RecentRec on start, so restoring them first keeps
	            // the stored record consistent.
	            changeENV();
	            navi2Quiz();
	        } else {
                ToastHelper.toast(getActivity(), "本课程暂无作答记录");
	        }
		}
	}
	
	/**
	 * Returns true and shows PromptLoginDlgFragment, passed the given class's full name, when the
	 * current user is a guest; otherwise returns false.
	 */
	private boolean checkIsGuest(Class<? extends Fragment> targetActivity) {
        if (User.isGuest()) {
            PromptLoginDlgFragment.newInstance(targetActivity.getName()).show(getFragmentManager(), null);
            return true;
        }
        return false;
	}

	/**
	 * 跳转到做题界面.
	 */
    public void navi2Quiz() {
        // Enum.valueOf throws if the stored entry name matches no QuizEntry constant.
        QuizEntry entry = QuizEntry.valueOf(RecentRec.getQuizEntry());
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra(BundleKey.QUIZ_ENTRY, entry);
        intent.putExtra(BundleKey.CATALOG_ID, RecentRec.getCatalogId());
        // Stops QuizActivity from overwriting the stored root catalog name.
        intent.putExtra(BundleKey.IS_FOMR_RECENT_REC, true);
        // Request code 0; onActivityResult below reacts to every return without checking the code,
        // result or data.
        startActivityForResult(intent, 0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QuizEntry entry = QuizEntry.valueOf(RecentRec.getQuizEntry());
        Intent intent = new Intent();
        Class<? extends Activity> cls = null;
        // Spec sends the user back to the stored parent catalog at its stored level, Favor to the
        // favorites screen; only Spec adds extras.
        switch (entry) {
        case Spec:
            cls = NonRootCatalogActivity.class;
            intent.putExtra(BundleKey.CATALOG, RecentRec.getParentCatalog());
            intent.putExtra(BundleKey.CATALOG_LEVEL, RecentRec.getCatalogLevel());
            break;
        case Favor:
            cls = FavorActivity.class;
            break;
        default:
        }

        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }
    
    /**
     * 改变最近一次作答的上下文环境.
     */
    public void changeENV() {
        //mark bank type
        BankType.setCurrBankType(RecentRec.getBankType());
        //mark catalog scope
        Catalog.sCurrScope = RecentRec.getCatalogScope();
    }

    @Override
    public void onExpand() {
    }

    /**
     * The bar text is reloaded each time the course selector collapses, while expanding leaves it
     * unchanged.
     */
    @Override
    public void onShrink() {
        updateCatalogName();
    }
    
}
