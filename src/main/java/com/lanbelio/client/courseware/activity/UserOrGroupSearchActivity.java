/*
 * Searches locally stored contacts as the user types: users from tag member lists whose username
 * contains the query, and group chats whose name contains it ignoring case. The string searchType
 * picks the scope ("1" both, "2" users only, "3" groups only). setupSearch drops any previous
 * text-change subscription and subscribes a new debounced pipeline for the current mode. The click
 * handlers and the adapter's more callbacks switch modes by setting searchType and then calling
 * setupSearch again. onDestroy closes the contact database and ends the subscription.
 */
package com.lanbelio.client.courseware.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.lanbelio.client.MainApplication;
import com.lanbelio.client.R;
import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtTagCatetory;
import com.lanbelio.client.contacts.bean.ArtTagEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;
import com.lanbelio.client.contacts.db.ArtContactDB;
import com.lanbelio.client.courseware.adapter.SearchUserGroupAdapter;
import com.lanbelio.client.im.model.message.Message;
import com.lanbelio.client.ui.base.BaseActivity;
import com.lanbelio.client.util.TCAgentPointCountUtil;

import io.realm.Case;
import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implements the adapter's more-listener so a tap on a section's more entry can narrow the search
 * to that section alone.
 */
public class UserOrGroupSearchActivity extends BaseActivity implements SearchUserGroupAdapter.OnClickMoreListener {
    private static final String mTag = UserOrGroupSearchActivity.class.getName();
    private Context mContext;
    /**
     * Read from the "contacts_type" extra, defaulting to 1; it is handed to the adapter, and the
     * value 2 also registers this activity through pushTask.
     */
    private int mContactsType;
    @Bind(R.id.search_view)
    EditText searchText;
    @Bind(R.id.no_data)
    LinearLayout no_data;
    @Bind(R.id.back_img)
    ImageView back_img;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.search_type)
    LinearLayout search_type;
    /**
     * Only "1", "2" and "3" select a pipeline in setupSearch; onCreate replaces this default with
     * the "searchType" extra before the first setupSearch call.
     */
    private String searchType = "1";
    /**
     * Last text read from the field; onTextChanged and handleClick use it only to test for blank
     * input.
     */
    private String keyword;
    private SearchUserGroupAdapter adapter;

    /**
     * Returns the static message, so any instance sees whatever the last launcher stored.
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Static so a launcher can store the message before the activity instance exists.
     */
    public static void setMessage(Message message) {
        UserOrGroupSearchActivity.message = message;
    }

    private static Message message;
    /**
     * Filled only when the launcher used startUserTypeSearch; the other launchers leave the extra
     * absent, so this stays null.
     */
    private String userType = null;
    /**
     * Only the type of each category is used, to fetch the tags whose members are searched; the
     * names are empty.
     */
    private ArtTagCatetory[] cates = new ArtTagCatetory[]{
            new ArtTagCatetory(1, ""),
            new ArtTagCatetory(2, "")
    };

    /**
     * Casts the context to Activity for the slide-left transition, so this overload needs an
     * Activity context.
     */
    public static void start(Context context, String type, int contactsType) {
        Intent intent = new Intent(context, UserOrGroupSearchActivity.class);
        intent.putExtra("searchType", type);
        intent.putExtra("contacts_type", contactsType);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
    }

    /**
     * Same extras as start plus userType, but no custom transition is applied.
     */
    public static void startUserTypeSearch(Context context, String type, String userType, int contactsType) {
        Intent intent = new Intent(context, UserOrGroupSearchActivity.class);
        intent.putExtra("searchType", type);
        intent.putExtra("userType", userType);
        intent.putExtra("contacts_type", contactsType);
        context.startActivity(intent);
    }

    /**
     * Stores the message in the static field before launching so the new instance can read it
     * through getMessage.
     */
    public static void start(Context context, String type, Message message, int contactsType) {
        Intent intent = new Intent(context, UserOrGroupSearchActivity.class);
        intent.putExtra("searchType", type);
        intent.putExtra("contacts_type", contactsType);
        setMessage(message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        searchType = getIntent().getStringExtra("searchType");
        userType = getIntent().getStringExtra("userType");
        // An absent extra gives 1, the combined contacts type.
        mContactsType = getIntent().getIntExtra("contacts_type", 1);
        adapter = new SearchUserGroupAdapter(this, mContactsType);
        if (2 == mContactsType) {
            // Wrapped in a WeakReference, so this registration does not by itself keep the
            // activity alive.
            MainApplication.getInstance().pushTask(new WeakReference<>(this));
        }

        // The listener is set before the adapter is attached, so more taps can reach this activity
        // from the first bind.
        adapter.setOnClickMoreListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        search_type.setVisibility(View.VISIBLE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change, so starting to drag the list hides the
                // keyboard.
                hideInputMode();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        // Called last because each pipeline writes into the adapter created above.
        setupSearch();
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_user_group_search;
    }

    /**
     * Fires on every keystroke, ahead of the debounced search, so the type picker and empty view
     * respond at once.
     */
    @OnTextChanged(value = {R.id.search_view}, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString();
        // Trimming treats whitespace-only input such as "  " as empty, matching the trim done in
        // the pipelines.
        if (TextUtils.isEmpty(keyword.trim())) {
            adapter.clearItems();
            search_type.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        } else {
            search_type.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the one active search pipeline; each setupSearch call replaces it.
     */
    private Subscription subscription;

    /**
     * Builds the search pipeline for the current searchType. A value other than "1", "2" or "3"
     * subscribes nothing, but the previous subscription stays active.
     */
    private void setupSearch() {
        // Counts an event on every call, including each mode switch, not only on first entry.
        TCAgentPointCountUtil.count("yx_txlss");
        no_data.setVisibility(View.GONE);
        if (searchType.equals("1")) {
            searchText.setHint("搜索用户和群聊");
            // Mode 1 turns on both adapter more flags; modes 2 and 3 each turn off their own flag.
            adapter.setMoreUser(true);
            adapter.setMoreGroup(true);
            // Unsubscribing first stops the old pipeline from writing its results over the new
            // mode's list.
            if (subscription != null)
                subscription.unsubscribe();
            // RxTextView emits the current text on subscribe, so a mode switch reruns the search
            // with whatever is already typed. Debounce then waits until 200 ms pass with no
            // further change.
            subscription = RxTextView.textChangeEvents(searchText).debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<TextViewTextChangeEvent, ArtContactDB.ContactSearchResult>() {
                        @Override
                        public ArtContactDB.ContactSearchResult call(TextViewTextChangeEvent event) {
                            // Trimmed, so "  Ann " is searched as "Ann".
                            String filter = event.text().toString().trim();
                            ArtContactDB.ContactSearchResult result = new ArtContactDB.ContactSearchResult();
                            List<ArtUserEntity> userList = new ArrayList<>();
                            RealmResults<ArtGroupEntity> realmResults = null;

                            //备注暂时不搜索
                            if (!TextUtils.isEmpty(filter)) {
                                //遍历所有分类
                                for (int i = 0; i < cates.length; i++) {
                                    //获取当前的tag
                                    List<ArtTagEntity> tags = ArtContactDB.getInstance().fetchTagsByType(cates[i].type);
                                    // Only the first tag of each category type is scanned; tags
                                    // after it are ignored.
                                    if (tags != null && tags.size() > 0) {
                                        ArtTagEntity tag = tags.get(0);
                                        if (tag != null && tag.users.size() > 0) {
                                            //遍历tag中的每一个user
                                            for (ArtUserEntity user : tag.users) {
                                                //筛选条件
                                                if (user.username.contains(filter)) {
                                                    // Nothing removes duplicates, so a user listed under
                                                    // both category tags is added twice.
                                                    userList.add(user);
                                                }
                                            }
                                        }
                                    }
                                }
                                //按名称查询群聊
                                realmResults = ArtContactDB.getInstance().getRealm().where(ArtGroupEntity.class)
                                        .contains("name", filter, Case.INSENSITIVE)
                                        .findAll();
                            }
                            result.users = userList;
                            // The groups are detached copies of the matching rows, so the adapter
                            // does not hold live query results.
                            result.groups = ArtContactDB.getInstance().getRealm().copyFromRealm(realmResults);
                            return result;
                        }
                    })
                    .subscribe(new Action1<ArtContactDB.ContactSearchResult>() {
                        @Override
                        public void call(ArtContactDB.ContactSearchResult contactSearchResult) {
                            // The adapter always gets both lists. The empty view shows only when
                            // neither list has entries and the field holds a query.
                            adapter.setAll(contactSearchResult.users, contactSearchResult.groups);
                            // The second test reads the live field rather than the event text, so
                            // text cleared during the debounce does not bring up the empty view.
                            if ((contactSearchResult.groups != null && contactSearchResult.groups.size() != 0) || (contactSearchResult.users != null && contactSearchResult.users.size() != 0)) {
                                no_data.setVisibility(View.GONE);
                            } else if (!TextUtils.isEmpty(searchText.getText().toString().trim())) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else if (searchType.equals("2")) {
            // Users-only mode: groups are never queried and the adapter receives null for them.
            searchText.setHint("搜索用户");
            adapter.setMoreUser(false);
            search_type.setVisibility(View.GONE);
            if (subscription != null)
                subscription.unsubscribe();
            subscription = RxTextView.textChangeEvents(searchText).debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<TextViewTextChangeEvent, List<ArtUserEntity>>() {
                        @Override
                        public List<ArtUserEntity> call(TextViewTextChangeEvent event) {
                            // Same trimming and user matching as the combined mode, without the
                            // group query.
                            String filter = event.text().toString().trim();
                            List<ArtUserEntity> userList = new ArrayList<>();
                            //备注暂时不搜索
                            if (!TextUtils.isEmpty(filter)) {
                                //遍历所有分类
                                for (int i = 0; i < cates.length; i++) {
                                    //获取当前的tag
                                    List<ArtTagEntity> tags = ArtContactDB.getInstance().fetchTagsByType(cates[i].type);
                                    if (tags != null && tags.size() > 0) {
                                        ArtTagEntity tag = tags.get(0);
                                        if (tag != null && tag.users.size() > 0) {
                                            //遍历tag中的每一个user
                                            for (ArtUserEntity user : tag.users) {
                                                //筛选条件
                                                if (user.username.contains(filter)) {
                                                    userList.add(user);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            return userList;
                        }
                    })
                    .subscribe(new Action1<List<ArtUserEntity>>() {
                        @Override
                        public void call(List<ArtUserEntity> artUserEntities) {
                            // Passing null groups leaves only user rows in the list.
                            adapter.setAll(artUserEntities, null);
                            if (artUserEntities != null && artUserEntities.size() != 0) {
                                no_data.setVisibility(View.GONE);
                            } else if (!TextUtils.isEmpty(searchText.getText().toString().trim())) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else if (searchType.equals("3")) {
            // Groups-only mode: users are never scanned and the adapter receives null for them.
            searchText.setHint("搜索群聊");
            adapter.setMoreGroup(false);
            search_type.setVisibility(View.GONE);
            if (subscription != null)
                subscription.unsubscribe();
            subscription = RxTextView.textChangeEvents(searchText).debounce(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<TextViewTextChangeEvent, List<ArtGroupEntity>>() {
                        @Override
                        public List<ArtGroupEntity> call(TextViewTextChangeEvent event) {
                            String filter = event.text().toString().trim();
                            //备注暂时不搜索
                            List<ArtGroupEntity> realmResults = null;
                            if (!TextUtils.isEmpty(filter)) {
                                //按名称查询群聊
                                realmResults = ArtContactDB.getInstance().getRealm().where(ArtGroupEntity.class)
                                        .contains("name", filter, Case.INSENSITIVE)
                                        .findAll();
                                // Detached copies are returned. An empty filter returns null
                                // instead, and the subscriber shows no list and no empty view.
                                return ArtContactDB.getInstance().getRealm().copyFromRealm(realmResults);
                            }
                            return null;
                        }
                    })
                    .subscribe(new Action1<List<ArtGroupEntity>>() {
                        @Override
                        public void call(List<ArtGroupEntity> artGroupEntities) {
                            // Passing null users leaves only group rows in the list.
                            adapter.setAll(null, artGroupEntities);
                            if (artGroupEntities != null && artGroupEntities.size() != 0) {
                                no_data.setVisibility(View.GONE);
                            } else if (!TextUtils.isEmpty(searchText.getText().toString().trim())) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed before the subscription ends.
        ArtContactDB.getInstance().close();
        // Unsubscribing stops any pending debounced event from querying or updating views after
        // destruction.
        if (subscription != null)
            subscription.unsubscribe();
    }

    @OnClick({R.id.tv_operation, R.id.back_img, R.id.search_user, R.id.search_group})
    public void handleClick(View v) {
        // Captures the field text before the switch so the back branch can tell whether a query is
        // still typed.
        keyword = searchText.getText().toString();
        switch (v.getId()) {
            case R.id.back_img:
                // Unless searchType holds "back_im1", the back arrow returns to the combined
                // search instead of closing.
                if (searchType.equals("back_im1")) {
                    this.finish();
                } else {
                    searchType = "1";
                    searchText.setHint("搜索用户和群聊");
                    back_img.setVisibility(View.GONE);
                    // With blank text the type picker comes back; otherwise the old single-mode
                    // rows are cleared and setupSearch's initial emission searches the existing
                    // text in both sections.
                    if (TextUtils.isEmpty(keyword.trim())) {
                        search_type.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    } else {
                        // Guards against a null adapter before clearing.
                        if (adapter != null)
                            adapter.clearItems();
                        search_type.setVisibility(View.GONE);
                    }

                    setupSearch();
                }
                break;
            case R.id.tv_operation:
                // tv_operation always closes the screen, whatever the mode.
                this.finish();
                break;
            case R.id.search_user:
                searchType = "2";
                search_type.setVisibility(View.GONE);
                // The back arrow shows only in a narrowed mode and leads back to mode 1.
                back_img.setVisibility(View.VISIBLE);
                searchText.setHint("搜索用户");
                setupSearch();
                break;
            // Mirrors search_user but narrows to group chats.
            case R.id.search_group:
                searchType = "3";
                search_type.setVisibility(View.GONE);
                back_img.setVisibility(View.VISIBLE);
                searchText.setHint("搜索群聊");
                setupSearch();
                break;
        }
    }

    /**
     * Called from the adapter's more entry. setupSearch sets the hint and hides the picker for
     * mode 2 itself, so only the back arrow needs showing here.
     */
    @Override
    public void onMoreUserListener() {
        searchType = "2";
        back_img.setVisibility(View.VISIBLE);
        setupSearch();
    }

    @Override
    public void onMoreGroupListener() {
        // Group counterpart of onMoreUserListener; setupSearch handles the hint and picker for
        // mode 3.
        searchType = "3";
        back_img.setVisibility(View.VISIBLE);
        setupSearch();
    }


}
