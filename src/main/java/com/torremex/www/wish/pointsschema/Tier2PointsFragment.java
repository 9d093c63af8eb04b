package com.torremex.www.wish.pointsschema;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.wish.R;
import com.torremex.www.wish.adapter.PointSchemaAdapter;
import com.torremex.www.wish.api.ApiClient;
import com.torremex.www.wish.items.PointSchemaItems;
import com.torremex.www.wish.requests.ApiHandlers;
import com.torremex.www.wish.requests.ApiListener;
import com.torremex.www.wish.utils.AppConfig;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the tier 2 conversion values. The first request reports to this fragment as an ApiListener
 * and fills the list. A Retrofit request started from onDataReceived then refreshes it.
 */
public class Tier2PointsFragment extends Fragment implements ApiListener {
    private Activity activity;
    private ListView listView;
    private PointSchemaItems pointSchema;
    private PointSchemaAdapter adapter;
    private ProgressBar progressBar;
    private ApiHandlers requestParams;
    private Tier2PointsCallback callback = new Tier2PointsCallback();
    private Type itemType;
    private Handler handler = new Handler();
    /**
     * Hides the bar after the delay. The Retrofit response cancels it and hides the bar itself.
     */
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.points_schema_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestParams = new ApiHandlers(activity);
        // Gson needs this token to know the target type. onDataReceived builds it again before each
        // parse.
        itemType = new TypeToken<PointSchemaItems>() {
        }.getType();
        listView = view.findViewById(R.id.listview);
        // The pager makes the view again when its page comes back, and the new list needs its own adapter
        adapter = null;

        progressBar = view.findViewById(R.id.progressBar);

        // Tints the indeterminate spinner with colorPrimaryDark. This uses activity, which
        // onAttach sets before the view is created.
        Drawable drawable = progressBar.getIndeterminateDrawable();
        int color = activity.getResources().getColor(R.color.colorPrimaryDark);
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        progressBar.setVisibility(View.VISIBLE);
        // Hide the progress bar if no response has arrived after 7 seconds
        handler.postDelayed(hideProgressTask, 7000);

        // Only this request reports to onDataReceived. The Retrofit call is started from there, so it
        // never runs if this request does not succeed.
        AppConfig.appSession.getCachedResponse(ApiClient.baseUrl + "PointsSchema/GetTierConversionValues?tierId=2",
                0, this,
                requestParams.dbHelper, requestParams.database);
    }

    private void requestTierPoints() {
        ApiClient.getInstance(activity).getService()
                .getTierConversionValues("2", AppConfig.accessToken, AppConfig.languageId).enqueue(callback);
    }

    /**
     * The adapter is built on the first data for each view and reused after that, so later data
     * replaces the items in the same list. pointSchema must be non-null when this is called.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new PointSchemaAdapter(activity, R.layout.points_schema_items, pointSchema.getPointsSchemaModel());
            listView.setAdapter(adapter);
        } else {
            adapter.updateItems(pointSchema.getPointsSchemaModel());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * An inner class, so it can reach the fragment's handler, progress bar and list.
     */
    class Tier2PointsCallback implements Callback<PointSchemaItems> {
        @Override
        public void onResponse(Call<PointSchemaItems> call, Response<PointSchemaItems> response) {
            // Any response ends the wait. The delayed hide is cancelled and the bar is hidden at
            // once, even if the body is null.
            handler.removeCallbacks(hideProgressTask);
            progressBar.setVisibility(View.GONE);

            if (response.body() != null) {
                pointSchema = response.body();
                // A null or empty list keeps the earlier items and sends nothing back.
                if (pointSchema != null && pointSchema.getPointsSchemaModel() != null && pointSchema.getPointsSchemaModel().size() > 0) {
                    updateAdapter();

                    Gson gson = new Gson();
                    String jsonResult = gson.toJson(response.body());
                    // Sends the received body, serialized again to JSON, to the same tier 2 URL.
                    // The null listener means no callback comes back here.
                    AppConfig.appSession.saveCachedResponse(ApiClient.baseUrl + "PointsSchema/GetTierConversionValues?tierId=2", jsonResult,
                            0, null,
                            requestParams.dbHelper, requestParams.database);
                }
            }
        }

        /**
         * Failure does nothing. The bar then hides only through the 7 second task.
         */
        @Override
        public void onFailure(Call<PointSchemaItems> call, Throwable t) {

        }
    }

    @Override
    public void onDataReceived(String volleyUrl, String response, int method) {
        // A null response skips the parse but still asks Retrofit for the values.
        if (response != null) {
            itemType = new TypeToken<PointSchemaItems>() {
            }.getType();
            pointSchema = AppConfig.gson.fromJson(response, itemType);

            // Stored text of null, or without the list, shows nothing until Retrofit answers
            if (pointSchema != null && pointSchema.getPointsSchemaModel() != null) {
                updateAdapter();
            }
            requestTierPoints();
        } else {
            requestTierPoints();
        }
    }

    @Override
    public void onRequestStarted(String volleyUrl, int method) {

    }

    @Override
    public void onRequestFailed(String volleyUrl, int method) {

    }

    @Override
    public void onRequestDone(String volleyUrl, String response, int method) {

    }
}
