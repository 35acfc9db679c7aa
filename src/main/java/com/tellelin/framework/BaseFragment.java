/*
 * Base class for fragments that inflates the layout id given by the subclass, builds an AQuery
 * bound to that view, reads the application object as Global, and then hands the view to
 * initViews. The fragment cannot build its views until that setup has run. Helper methods start
 * activities, each followed by a fade transition, show toasts, and open or close the soft
 * keyboard. A nested loader class lets a banner draw its images through Glide.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.tellelin.thm.Global;
import com.mic.etoast2.Toast;
import com.youth.banner.loader.ImageLoader;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView from the application context, so it is still null before the view has
     * been created.
     */
    protected Global g;
    protected AQuery aq;

    private int containerId;

    protected abstract int getContainerView();

    protected abstract void initViews(View container);

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself. Attaching it here as well would add the view twice.
        View v = inflater.inflate(getContainerView(), container, false);
        // The AQuery is bound to the inflated view, so id lookups through aq search this
        // fragment's layout and not the whole activity.
        aq = new AQuery(this.getActivity(), v);
        // The cast only works when the application class declared in the manifest is Global; any
        // other class throws ClassCastException.
        g = (Global) this.getActivity().getApplicationContext();
        // initViews runs last, so subclasses can already use aq and g while they wire up their
        // views.
        initViews(v);
        return v;
    }

    protected void log(String msg) {
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void goTo(Class<? extends Activity> _class) {
        Intent intent = new Intent();
        // 创建Intent对象
        intent.setClass(this.getActivity(), _class);
        this.startActivity(intent);
        // overridePendingTransition has to come right after startActivity to replace the default
        // animation with a fade.
        this.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    protected void goTo(Class<? extends Activity> _class, Intent intent) {
        // 设置Intent对象中的Class属性
        intent.setClass(getActivity(), _class);
        startActivity(intent);
        this.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public void goToForResult(Class<? extends Activity> _class,
                              int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), _class);
        startActivityForResult(intent, requestCode);
        this.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    public void goToForResult(Class<? extends Activity> _class, Intent intent,
                              int requestCode) {
        intent.setClass(this.getActivity(), _class);
        startActivityForResult(intent, requestCode);
        this.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    protected void goTo(Class<? extends Activity> _class, Intent intent,
                        int requestCode) {
        // 设置Intent对象中的Class属性
        intent.setClass(this.getActivity(), _class);
        this.startActivityForResult(intent, requestCode);
        this.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * The int goes into the Intent under the extra key "what", where the started activity can read
     * it back.
     */
    protected void goTo(Class<? extends Activity> _class, int what) {
        Intent intent = new Intent();
        intent.putExtra("what", what);
        // 设置Intent对象中的Class属性
        intent.setClass(getActivity(), _class);
        startActivity(intent);
        this.getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    protected void showToast(String text) {
        // The toast uses the activity's base context with 2000 as its duration argument. It fails
        // if the fragment is no longer attached, because getActivity() is then null.
        Toast.makeText(getActivity().getBaseContext(), text, 2000).show();
    }

    /**
     * Shows the keyboard when it is hidden and hides it when it is shown. HIDE_NOT_ALWAYS is
     * passed as the hide flag.
     */
    public void toggleInput(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Asks the input method to show the keyboard for this particular EditText.
     */
    public void showInput(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the keyboard of the window that holds editText, using that view's window token.
     */
    public void hideInput(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                editText.getWindowToken(), 0);
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing fragment. displayImage
     * passes whatever path object the banner supplies straight to Glide.
     */
    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(final Context context, Object path, final ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }
}
