/*
 * Course picker made of a header row and a hidden list. Tapping the row while the list is hidden
 * loads the courses in the background, fills the adapter and shows the list; tapping while it is
 * shown hides it. Picking a course stores it as current, activates it on the server unless the
 * user is a guest, and collapses the list. Registered listeners are told of each expand and
 * shrink; HomeActivity registers the recent record fragment here.
 */
package com.nd.up91.view.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.p126.R;
import com.up91.android.domain.Course;
import com.up91.android.domain.User;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows the current course; tapping it expands the course list, picking a row makes that course
 * current and collapses the list again.
 */
public class CourseSelectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTVCurrCourse;
	private ListView mLVCourses;
	private CourseListAdapter mAdapter;
	/**
	 * Listeners are called in registration order; there is no duplicate check, so a listener added
	 * twice is notified twice.
	 */
	private List<OnExpandChangedListener> mOnExpandChangedListeners = new LinkedList<OnExpandChangedListener>();

	public void registerOnExpandChangedListener(OnExpandChangedListener l) {
		mOnExpandChangedListeners.add(l);
	}

	private void notifyOnExpand() {
		for (OnExpandChangedListener l : mOnExpandChangedListeners) {
			l.onExpand();
		}
	}

	private void notifyOnShrink() {
		for (OnExpandChangedListener l : mOnExpandChangedListeners) {
			l.onShrink();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_select, container, false);
		mTVCurrCourse = (TextView) v.findViewById(R.id.tv_course_curr);
		mTVCurrCourse.setOnClickListener(this);
		mLVCourses = (ListView) v.findViewById(R.id.lv_course_list);
		// The adapter starts with no data; the list is filled on the first expand.
		mAdapter = new CourseListAdapter(getActivity(), null);
		mLVCourses.setAdapter(mAdapter);
		mLVCourses.setOnItemClickListener(this);
		// The list starts collapsed, so the first tap takes the loading branch.
		mLVCourses.setVisibility(View.GONE);
		updateCurrCourse();
		return v;
	}

	private void updateCurrCourse() {
		Course curr = Course.getCurr();
		// Without a current course, the row shows a prompt to choose one.
		mTVCurrCourse.setText(curr != null ? curr.getTitle() : "请选择课程");
	}

	@Override
	public void onClick(View v) {
		if (mLVCourses.getVisibility() == View.VISIBLE) {
			shrink();
		} else {
			// The host activity is cast to ILoading, so it must implement it (BaseActivity does).
			// The course list is fetched again on every expand.
			new LoadCourseTask((ILoading) getActivity()).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Course course = (Course) parent.getItemAtPosition(position);
		// The course is made current before activation, so the row shows the new title on shrink
		// while the activation request is still running.
		Course.setCurr(course);
		if (!User.isGuest()) {
			new ActivateCourseTask((ILoading) getActivity()).execute(course.getId());
		}
		shrink();
	}

	private void expand() {
		mLVCourses.setVisibility(View.VISIBLE);
		notifyOnExpand();
	}

	private void shrink() {
		mLVCourses.setVisibility(View.GONE);
		// The row text is refreshed here because collapsing is the point where a new selection
		// becomes visible.
		updateCurrCourse();
		notifyOnShrink();
	}

	/**
	 * 加载课程列表任务
	 */
	private class LoadCourseTask extends SimpleAsyncTask<Void, Void, List<Course>> {
		public LoadCourseTask(ILoading loading) {
			super(loading);
		}

		@Override
		protected List<Course> onLoad(Void... params) throws Exception {
			return Course.loadList();
		}

		@Override
		protected void onUI(List<Course> result) {
			mAdapter.setData(result);
			mAdapter.notifyDataSetChanged();
			expand();
		}
	}

	/**
	 * 激活课程任务
	 */
	private static class ActivateCourseTask extends SimpleAsyncTask<Integer, Void, Void> {
		public ActivateCourseTask(ILoading loading) {
			super(loading);
		}

		@Override
		protected Void onLoad(Integer... params) throws Exception {
			Course.activate(params[0]);
			return null;
		}

		@Override
		protected void onUI(Void result) {
		}
	}

	private static class CourseListAdapter extends SimpleListAdapter<Course> {
		public CourseListAdapter(Context context, List<Course> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row caches its TextView in the tag, and a recycled row
			// reads it back, so findViewById is not repeated on each bind.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.course_list_item, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_course_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Course course = (Course) getItem(position);
			holder.tvName.setText(course.getTitle());
			return convertView;
		}

		private static class ViewHolder {
			TextView tvName;
		}
	}

	public interface OnExpandChangedListener {
		void onExpand();
		void onShrink();
	}
}
