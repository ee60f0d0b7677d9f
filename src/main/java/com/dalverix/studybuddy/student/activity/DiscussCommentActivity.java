/*
 * Shows the comments of the discussion passed in the "data" extra and lets the user post new ones.
 * loadComments fetches the list into commentData and builds the adapter. onSubmitClicked posts a
 * comment and appends the returned one to that same list, so both methods share commentData,
 * adapter and layoutManager. setupData creates layoutManager, so it must run before any load or
 * post.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.CommentsAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.CommentResponse;
import com.dalverix.studybuddy.student.model.CommentsResponse;
import com.dalverix.studybuddy.student.model.DiscussData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CommentInputFilter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

public class DiscussCommentActivity extends BaseActivity
{
	private RecyclerView commentList;
	private View emptyView;
	private EditText commentInput;
	private ImageView submitButton;

	private CommentsAdapter adapter;
	private LinearLayoutManager layoutManager;

	/**
	 * Discussion taken from the intent's "data" extra. Only its id is sent to the server.
	 */
	private DiscussData.Data discuss;
	/**
	 * Response from the last successful load. A new post is appended to its comment list in place.
	 */
	private CommentsResponse commentData;
	private StudentApi api;

	@Override
	public void setupListeners()
	{
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		commentList = (RecyclerView) findViewById(R.id.recyclerView);
		emptyView = findViewById(R.id.viewEmpty);
		commentInput = (EditText) findViewById(R.id.edtComment);
		commentInput.setFilters(new InputFilter[]{new CommentInputFilter()});
		submitButton = (ImageView) findViewById(R.id.btnSubmit);
	}

	@Override
	public void initViews()
	{
		discuss = (DiscussData.Data) getIntent().getSerializableExtra("data");
		api = new StudentApi(this);
	}

	@Override
	public void setupData()
	{
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_comments);
		}

		commentList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		commentList.setLayoutManager(layoutManager);

		loadComments();
	}

	@Override
	public void setupToolbar()
	{
		submitButton.setOnClickListener(this::onSubmitClicked);
	}

	private void onSubmitClicked(View v)
	{
		if (commentInput.getText().toString().length() == 0)
		{
			showMessageRes(R.string.enter_comment);
		} else
		{
			hideKeyboard();

			String encodedText;
			try
			{
				// The text is URL-encoded as UTF-8 before sending. If that encoding is rejected,
				// the raw text is sent instead.
				encodedText = URLEncoder.encode(commentInput.getText().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				encodedText = commentInput.getText().toString();
			}
			final ProgressDialog progressDialog = ProgressDialog.show(DiscussCommentActivity.this, "", DiscussCommentActivity.this.getString(R.string.loading));
			api.addComment(getStoredString("Userid"), "" + discuss.id, encodedText, res -> {
				progressDialog.dismiss();
				// The input is cleared whatever the status, and a failed post shows no message.
				commentInput.setText("");
				if (res.status == 1)
				{
					CommentResponse data = (CommentResponse) res.result;
					// If the comments never loaded, they are fetched again, now including this one.
					if (commentData == null)
					{
						loadComments();
						return;
					}
					// With no earlier comments there is no adapter yet, so a new list and adapter
					// are created and the empty view is hidden.
					if (commentData.data.comments == null || commentData.data.comments.isEmpty())
					{
						commentData.data.comments = new ArrayList<>();
						commentData.data.comments.add(data.comment);
						adapter = new CommentsAdapter(this, commentData.data.comments);
						commentList.setAdapter(adapter);
						emptyView.setVisibility(View.GONE);
						commentList.setVisibility(View.VISIBLE);
					} else
					{
						commentData.data.comments.add(data.comment);
						adapter.notifyDataSetChanged();
					}
					// Scrolls to the end, where the new comment was appended.
					layoutManager.scrollToPosition(adapter.getItemCount() - 1);
				}
			});
		}
	}

	private void loadComments()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(DiscussCommentActivity.this, "", DiscussCommentActivity.this.getString(R.string.loading));
		api.getDiscuss("" + discuss.id, res -> {
			progressDialog.dismiss();
			if (res.status == 1 && res.result != null)
			{
				commentData = (CommentsResponse) res.result;
						if (commentData.data.comments == null || commentData.data.comments.size() == 0)
						{
							emptyView.setVisibility(View.VISIBLE);
							commentList.setVisibility(View.GONE);
						} else
						{
							emptyView.setVisibility(View.GONE);
							commentList.setVisibility(View.VISIBLE);

							// The list is reversed before display and the view scrolls to its last
							// item, so comments appended later land at that same end.
							Collections.reverse(commentData.data.comments);
							adapter = new CommentsAdapter(this, commentData.data.comments);
							commentList.setAdapter(adapter);
							layoutManager.scrollToPosition(adapter.getItemCount() - 1);
						}
			} else
			{
				emptyView.setVisibility(View.VISIBLE);
				commentList.setVisibility(View.GONE);
				// When the failure message matches the no-internet string, the empty text view
				// also gets the no-internet display.
				if (res.message.equals(getString(R.string.no_internet_connection)))
				{
					AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
				}
			}
		});
	}

	@Override
	public int getLayoutResource()
	{
		return R.layout.activity_discuss_comment;
	}
}
