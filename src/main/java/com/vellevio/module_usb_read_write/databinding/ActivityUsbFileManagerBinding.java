/*
 * Collects typed references to the child views of the activity_usb_file_manager layout, so callers
 * read fields instead of calling findViewById again and again. Callers get an instance from one of
 * the inflate methods, which inflate the layout and hand its root to bind, or they call bind
 * directly on a root that is already inflated. bind looks up each id under the root in a fixed
 * order. It either builds the object with every reference filled, or it throws
 * NullPointerException naming the first id it could not find. A built instance holds no other
 * state: every field is final and points at a view inside the tree that getRoot returns.
 */
package com.vellevio.module_usb_read_write.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.vellevio.module_usb_read_write.R;

/**
 * Implementing ViewBinding lets generic code call getRoot without knowing this class. The only way
 * to get an instance is through the static factory methods, because the constructor is private.
 */
public final class ActivityUsbFileManagerBinding implements ViewBinding {
  /**
   * This is the View that bind received, cast to CoordinatorLayout. It is private and reached only
   * through getRoot, whose return type narrows ViewBinding's View to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Every public field below is final and set once by the private constructor. bind calls that
   * constructor only after each lookup returned non-null, so no field is null on a built instance
   * and callers can read them without checks.
   */
  @NonNull
  public final LinearLayout bottomActionBar;

  @NonNull
  public final LinearLayout breadcrumbContainer;

  @NonNull
  public final MaterialButton btnCancelTask;

  /**
   * The btnCategory fields are typed LinearLayout despite the btn prefix, so only View and
   * LinearLayout methods are available on them without a cast.
   */
  @NonNull
  public final LinearLayout btnCategoryArchive;

  @NonNull
  public final LinearLayout btnCategoryAudio;

  @NonNull
  public final LinearLayout btnCategoryDoc;

  @NonNull
  public final LinearLayout btnCategoryImage;

  @NonNull
  public final LinearLayout btnCategoryVideo;

  /**
   * In bind, findChildViewById is generic and the assignment casts to the declared field type. If
   * the layout ever put a view of another class under this id, bind would throw ClassCastException
   * at that assignment instead of taking the missing-view path.
   */
  @NonNull
  public final MaterialButton btnClearClipboard;

  @NonNull
  public final MaterialButton btnCopyToPhone;

  @NonNull
  public final MaterialButton btnCut;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnDisconnectedHelp;

  @NonNull
  public final MaterialButton btnDisconnectedRetry;

  /**
   * The six btnFilter buttons share one type, so code that treats them as a group can hold them in
   * a single MaterialButton array or list without casts.
   */
  @NonNull
  public final MaterialButton btnFilterAll;

  @NonNull
  public final MaterialButton btnFilterArchive;

  @NonNull
  public final MaterialButton btnFilterAudio;

  @NonNull
  public final MaterialButton btnFilterDoc;

  @NonNull
  public final MaterialButton btnFilterImage;

  @NonNull
  public final MaterialButton btnFilterVideo;

  @NonNull
  public final MaterialButton btnOpenSystemUsb;

  @NonNull
  public final MaterialButton btnPaste;

  @NonNull
  public final MaterialButton btnQuickExport;

  @NonNull
  public final MaterialButton btnQuickImport;

  @NonNull
  public final MaterialButton btnQuickNew;

  @NonNull
  public final MaterialButton btnQuickSaveLocation;

  @NonNull
  public final MaterialButton btnRequestPermission;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final MaterialButton btnSafeEject;

  @NonNull
  public final MaterialButton btnSearchExit;

  @NonNull
  public final MaterialButton btnSearchScopeGlobal;

  @NonNull
  public final MaterialButton btnSearchScopeLocal;

  @NonNull
  public final MaterialButton btnSelectAll;

  /**
   * The CardView is held as a container reference; bind does not read or change any of its
   * properties.
   */
  @NonNull
  public final CardView cardDeviceInfo;

  @NonNull
  public final LinearLayout containerMain;

  /**
   * The divider is typed as a plain View, so only View methods such as setVisibility apply to it
   * without a cast.
   */
  @NonNull
  public final View dividerBreadcrumb;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final ImageView ivSearchClear;

  /**
   * progressSearching is circular while progressStorage and progressTask are linear, so code that
   * updates all three alike has to go through a common base type.
   */
  @NonNull
  public final CircularProgressIndicator progressSearching;

  @NonNull
  public final LinearProgressIndicator progressStorage;

  @NonNull
  public final LinearProgressIndicator progressTask;

  /**
   * bind only stores this reference and sets up nothing on it; any adapter or layout manager comes
   * from the layout itself or from callers.
   */
  @NonNull
  public final RecyclerView rvFiles;

  @NonNull
  public final HorizontalScrollView scrollBreadcrumb;

  @NonNull
  public final HorizontalScrollView scrollSearchFilters;

  @NonNull
  public final SwitchMaterial switchAutoImport;

  /**
   * Despite its name this field is a TextView, not a toggle widget, so any checked state has to be
   * tracked by the caller.
   */
  @NonNull
  public final TextView toggleTransferOptions;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout transferOptions;

  @NonNull
  public final TextView tvDeviceLabel;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvErrorReplugHint;

  @NonNull
  public final TextView tvPasteBannerInfo;

  @NonNull
  public final TextView tvRecentTasks;

  @NonNull
  public final TextView tvSearchCountHint;

  @NonNull
  public final TextView tvStorageInfo;

  @NonNull
  public final TextView tvTaskHint;

  @NonNull
  public final TextView tvTaskTitle;

  /**
   * viewConnecting, viewDisconnected, viewEmptyFolder, viewError and viewPermissionDenied are
   * NestedScrollView, while viewLoading and the remaining view fields are LinearLayout. Code that
   * switches between these panels can treat them uniformly only as View.
   */
  @NonNull
  public final NestedScrollView viewConnecting;

  @NonNull
  public final NestedScrollView viewDisconnected;

  @NonNull
  public final NestedScrollView viewEmptyFolder;

  @NonNull
  public final NestedScrollView viewError;

  @NonNull
  public final LinearLayout viewLoading;

  @NonNull
  public final LinearLayout viewPasteBanner;

  @NonNull
  public final NestedScrollView viewPermissionDenied;

  @NonNull
  public final LinearLayout viewQuickActions;

  @NonNull
  public final LinearLayout viewRecentTasks;

  @NonNull
  public final LinearLayout viewSearchBar;

  @NonNull
  public final LinearLayout viewSearchEmpty;

  @NonNull
  public final LinearLayout viewTaskBar;

  /**
   * Private, so bind is the only caller and the non-null guarantee holds for every instance. Many
   * parameters share a type, for example the many MaterialButton arguments, so swapping two of
   * them in bind's call would still compile but would bind fields to the wrong views. Argument
   * order must match the parameter order exactly.
   */
  private ActivityUsbFileManagerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomActionBar, @NonNull LinearLayout breadcrumbContainer,
      @NonNull MaterialButton btnCancelTask, @NonNull LinearLayout btnCategoryArchive,
      @NonNull LinearLayout btnCategoryAudio, @NonNull LinearLayout btnCategoryDoc,
      @NonNull LinearLayout btnCategoryImage, @NonNull LinearLayout btnCategoryVideo,
      @NonNull MaterialButton btnClearClipboard, @NonNull MaterialButton btnCopyToPhone,
      @NonNull MaterialButton btnCut, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnDisconnectedHelp, @NonNull MaterialButton btnDisconnectedRetry,
      @NonNull MaterialButton btnFilterAll, @NonNull MaterialButton btnFilterArchive,
      @NonNull MaterialButton btnFilterAudio, @NonNull MaterialButton btnFilterDoc,
      @NonNull MaterialButton btnFilterImage, @NonNull MaterialButton btnFilterVideo,
      @NonNull MaterialButton btnOpenSystemUsb, @NonNull MaterialButton btnPaste,
      @NonNull MaterialButton btnQuickExport, @NonNull MaterialButton btnQuickImport,
      @NonNull MaterialButton btnQuickNew, @NonNull MaterialButton btnQuickSaveLocation,
      @NonNull MaterialButton btnRequestPermission, @NonNull MaterialButton btnRetry,
      @NonNull MaterialButton btnSafeEject, @NonNull MaterialButton btnSearchExit,
      @NonNull MaterialButton btnSearchScopeGlobal, @NonNull MaterialButton btnSearchScopeLocal,
      @NonNull MaterialButton btnSelectAll, @NonNull CardView cardDeviceInfo,
      @NonNull LinearLayout containerMain, @NonNull View dividerBreadcrumb,
      @NonNull EditText etSearch, @NonNull FloatingActionButton fabAdd,
      @NonNull ImageView ivSearchClear, @NonNull CircularProgressIndicator progressSearching,
      @NonNull LinearProgressIndicator progressStorage,
      @NonNull LinearProgressIndicator progressTask, @NonNull RecyclerView rvFiles,
      @NonNull HorizontalScrollView scrollBreadcrumb,
      @NonNull HorizontalScrollView scrollSearchFilters,
      @NonNull SwitchMaterial switchAutoImport, @NonNull TextView toggleTransferOptions,
      @NonNull MaterialToolbar toolbar, @NonNull LinearLayout transferOptions,
      @NonNull TextView tvDeviceLabel, @NonNull TextView tvErrorMessage,
      @NonNull TextView tvErrorReplugHint, @NonNull TextView tvPasteBannerInfo,
      @NonNull TextView tvRecentTasks, @NonNull TextView tvSearchCountHint,
      @NonNull TextView tvStorageInfo, @NonNull TextView tvTaskHint, @NonNull TextView tvTaskTitle,
      @NonNull NestedScrollView viewConnecting, @NonNull NestedScrollView viewDisconnected,
      @NonNull NestedScrollView viewEmptyFolder, @NonNull NestedScrollView viewError,
      @NonNull LinearLayout viewLoading, @NonNull LinearLayout viewPasteBanner,
      @NonNull NestedScrollView viewPermissionDenied, @NonNull LinearLayout viewQuickActions,
      @NonNull LinearLayout viewRecentTasks, @NonNull LinearLayout viewSearchBar,
      @NonNull LinearLayout viewSearchEmpty, @NonNull LinearLayout viewTaskBar) {
    // The assignments do no null checks of their own. The non-null rule depends entirely on bind
    // having returned early on any missing view.
    this.rootView = rootView;
    this.bottomActionBar = bottomActionBar;
    this.breadcrumbContainer = breadcrumbContainer;
    this.btnCancelTask = btnCancelTask;
    this.btnCategoryArchive = btnCategoryArchive;
    this.btnCategoryAudio = btnCategoryAudio;
    this.btnCategoryDoc = btnCategoryDoc;
    this.btnCategoryImage = btnCategoryImage;
    this.btnCategoryVideo = btnCategoryVideo;
    this.btnClearClipboard = btnClearClipboard;
    this.btnCopyToPhone = btnCopyToPhone;
    this.btnCut = btnCut;
    this.btnDelete = btnDelete;
    this.btnDisconnectedHelp = btnDisconnectedHelp;
    this.btnDisconnectedRetry = btnDisconnectedRetry;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterArchive = btnFilterArchive;
    this.btnFilterAudio = btnFilterAudio;
    this.btnFilterDoc = btnFilterDoc;
    this.btnFilterImage = btnFilterImage;
    this.btnFilterVideo = btnFilterVideo;
    this.btnOpenSystemUsb = btnOpenSystemUsb;
    this.btnPaste = btnPaste;
    this.btnQuickExport = btnQuickExport;
    this.btnQuickImport = btnQuickImport;
    this.btnQuickNew = btnQuickNew;
    this.btnQuickSaveLocation = btnQuickSaveLocation;
    this.btnRequestPermission = btnRequestPermission;
    this.btnRetry = btnRetry;
    this.btnSafeEject = btnSafeEject;
    this.btnSearchExit = btnSearchExit;
    this.btnSearchScopeGlobal = btnSearchScopeGlobal;
    this.btnSearchScopeLocal = btnSearchScopeLocal;
    this.btnSelectAll = btnSelectAll;
    this.cardDeviceInfo = cardDeviceInfo;
    this.containerMain = containerMain;
    this.dividerBreadcrumb = dividerBreadcrumb;
    this.etSearch = etSearch;
    this.fabAdd = fabAdd;
    this.ivSearchClear = ivSearchClear;
    this.progressSearching = progressSearching;
    this.progressStorage = progressStorage;
    this.progressTask = progressTask;
    this.rvFiles = rvFiles;
    this.scrollBreadcrumb = scrollBreadcrumb;
    this.scrollSearchFilters = scrollSearchFilters;
    this.switchAutoImport = switchAutoImport;
    this.toggleTransferOptions = toggleTransferOptions;
    this.toolbar = toolbar;
    this.transferOptions = transferOptions;
    this.tvDeviceLabel = tvDeviceLabel;
    this.tvErrorMessage = tvErrorMessage;
    this.tvErrorReplugHint = tvErrorReplugHint;
    this.tvPasteBannerInfo = tvPasteBannerInfo;
    this.tvRecentTasks = tvRecentTasks;
    this.tvSearchCountHint = tvSearchCountHint;
    this.tvStorageInfo = tvStorageInfo;
    this.tvTaskHint = tvTaskHint;
    this.tvTaskTitle = tvTaskTitle;
    this.viewConnecting = viewConnecting;
    this.viewDisconnected = viewDisconnected;
    this.viewEmptyFolder = viewEmptyFolder;
    this.viewError = viewError;
    this.viewLoading = viewLoading;
    this.viewPasteBanner = viewPasteBanner;
    this.viewPermissionDenied = viewPermissionDenied;
    this.viewQuickActions = viewQuickActions;
    this.viewRecentTasks = viewRecentTasks;
    this.viewSearchBar = viewSearchBar;
    this.viewSearchEmpty = viewSearchEmpty;
    this.viewTaskBar = viewTaskBar;
  }

  /**
   * Returns the same object that was passed to bind. After inflate with attachToParent true, this
   * is the view that was added to the parent, not the parent itself.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means LayoutInflater has no parent from which to build layout params for
   * the root element. The root's layout_width and layout_height attributes are therefore not
   * applied until whoever adds the view supplies params.
   */
  @NonNull
  public static ActivityUsbFileManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent. With a null parent and true, the call fails at
   * parent.addView before bind runs.
   */
  @NonNull
  public static ActivityUsbFileManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, even when attachToParent is true.
    // LayoutInflater then still uses a non-null parent to create layout params for the root, and
    // it returns the layout's own root rather than the parent. bind needs that layout root, since
    // it casts it to CoordinatorLayout and searches its descendants.
    View root = inflater.inflate(R.layout.activity_usb_file_manager, parent, false);
    // Adding the view here, rather than through LayoutInflater's attach flag, keeps root pointing
    // at the inflated layout. Example: with a FrameLayout parent and true, root is still the
    // CoordinatorLayout and the FrameLayout gains it as a child.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view has been added. If bind throws, the inflated tree stays attached to
    // parent even though no binding object is returned.
    return bind(root);
  }

  /**
   * Accepts any View so a tree inflated elsewhere can be bound too. findChildViewById walks only
   * the descendants of rootView, so an id placed on rootView itself would not be found here.
   */
  @NonNull
  public static ActivityUsbFileManagerBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // A labeled block lets each failed lookup jump straight past the return to the error path. id
    // keeps the value of the lookup that failed. Example: if bottomActionBar through rvFiles are
    // all found but scrollBreadcrumb is missing, the break happens with id equal to
    // R.id.scrollBreadcrumb, and the later lookups never run.
    missingId: {
      id = R.id.bottomActionBar;
      // id is assigned before each lookup rather than after, so on a break it already names the
      // view that was not found. No separate variable is needed to remember the failing id.
      LinearLayout bottomActionBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBar == null) {
        break missingId;
      }

      id = R.id.breadcrumbContainer;
      LinearLayout breadcrumbContainer = ViewBindings.findChildViewById(rootView, id);
      if (breadcrumbContainer == null) {
        break missingId;
      }

      // Each step repeats the same pattern: set id, look it up, break on null. Adding a view means
      // adding one more such step and passing the new local into the constructor call in the
      // matching parameter position.
      id = R.id.btnCancelTask;
      MaterialButton btnCancelTask = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelTask == null) {
        break missingId;
      }

      id = R.id.btnCategoryArchive;
      LinearLayout btnCategoryArchive = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoryArchive == null) {
        break missingId;
      }

      id = R.id.btnCategoryAudio;
      LinearLayout btnCategoryAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoryAudio == null) {
        break missingId;
      }

      id = R.id.btnCategoryDoc;
      LinearLayout btnCategoryDoc = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoryDoc == null) {
        break missingId;
      }

      id = R.id.btnCategoryImage;
      LinearLayout btnCategoryImage = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoryImage == null) {
        break missingId;
      }

      id = R.id.btnCategoryVideo;
      LinearLayout btnCategoryVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoryVideo == null) {
        break missingId;
      }

      id = R.id.btnClearClipboard;
      MaterialButton btnClearClipboard = ViewBindings.findChildViewById(rootView, id);
      if (btnClearClipboard == null) {
        break missingId;
      }

      id = R.id.btnCopyToPhone;
      MaterialButton btnCopyToPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyToPhone == null) {
        break missingId;
      }

      // Lookups are independent of one another. Their order affects only which id is reported when
      // more than one view is missing, not the result when all are present.
      id = R.id.btnCut;
      MaterialButton btnCut = ViewBindings.findChildViewById(rootView, id);
      if (btnCut == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnDisconnectedHelp;
      MaterialButton btnDisconnectedHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnectedHelp == null) {
        break missingId;
      }

      id = R.id.btnDisconnectedRetry;
      MaterialButton btnDisconnectedRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnectedRetry == null) {
        break missingId;
      }

      id = R.id.btnFilterAll;
      MaterialButton btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }

      id = R.id.btnFilterArchive;
      MaterialButton btnFilterArchive = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterArchive == null) {
        break missingId;
      }

      id = R.id.btnFilterAudio;
      MaterialButton btnFilterAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAudio == null) {
        break missingId;
      }

      id = R.id.btnFilterDoc;
      MaterialButton btnFilterDoc = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterDoc == null) {
        break missingId;
      }

      id = R.id.btnFilterImage;
      MaterialButton btnFilterImage = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterImage == null) {
        break missingId;
      }

      id = R.id.btnFilterVideo;
      MaterialButton btnFilterVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterVideo == null) {
        break missingId;
      }

      id = R.id.btnOpenSystemUsb;
      MaterialButton btnOpenSystemUsb = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSystemUsb == null) {
        break missingId;
      }

      id = R.id.btnPaste;
      MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.btnQuickExport;
      MaterialButton btnQuickExport = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickExport == null) {
        break missingId;
      }

      id = R.id.btnQuickImport;
      MaterialButton btnQuickImport = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickImport == null) {
        break missingId;
      }

      id = R.id.btnQuickNew;
      MaterialButton btnQuickNew = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickNew == null) {
        break missingId;
      }

      id = R.id.btnQuickSaveLocation;
      MaterialButton btnQuickSaveLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnQuickSaveLocation == null) {
        break missingId;
      }

      id = R.id.btnRequestPermission;
      MaterialButton btnRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestPermission == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.btnSafeEject;
      MaterialButton btnSafeEject = ViewBindings.findChildViewById(rootView, id);
      if (btnSafeEject == null) {
        break missingId;
      }

      id = R.id.btnSearchExit;
      MaterialButton btnSearchExit = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchExit == null) {
        break missingId;
      }

      id = R.id.btnSearchScopeGlobal;
      MaterialButton btnSearchScopeGlobal = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchScopeGlobal == null) {
        break missingId;
      }

      id = R.id.btnSearchScopeLocal;
      MaterialButton btnSearchScopeLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchScopeLocal == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      MaterialButton btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      // The declared local type is what gets checked at runtime here. If the view under
      // cardDeviceInfo were not a CardView, the implicit cast would throw ClassCastException at
      // this assignment.
      id = R.id.cardDeviceInfo;
      CardView cardDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceInfo == null) {
        break missingId;
      }

      id = R.id.containerMain;
      LinearLayout containerMain = ViewBindings.findChildViewById(rootView, id);
      if (containerMain == null) {
        break missingId;
      }

      // A plain View local accepts any view class, so this lookup can only fail by the id being
      // absent, never by a type mismatch.
      id = R.id.dividerBreadcrumb;
      View dividerBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (dividerBreadcrumb == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.ivSearchClear;
      ImageView ivSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchClear == null) {
        break missingId;
      }

      id = R.id.progressSearching;
      CircularProgressIndicator progressSearching = ViewBindings.findChildViewById(rootView, id);
      if (progressSearching == null) {
        break missingId;
      }

      id = R.id.progressStorage;
      LinearProgressIndicator progressStorage = ViewBindings.findChildViewById(rootView, id);
      if (progressStorage == null) {
        break missingId;
      }

      id = R.id.progressTask;
      LinearProgressIndicator progressTask = ViewBindings.findChildViewById(rootView, id);
      if (progressTask == null) {
        break missingId;
      }

      // Only the first view with a matching id in the tree walk is returned. If several views
      // under rootView shared this id, the binding would hold just one of them.
      id = R.id.rvFiles;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.scrollBreadcrumb;
      HorizontalScrollView scrollBreadcrumb = ViewBindings.findChildViewById(rootView, id);
      if (scrollBreadcrumb == null) {
        break missingId;
      }

      id = R.id.scrollSearchFilters;
      HorizontalScrollView scrollSearchFilters = ViewBindings.findChildViewById(rootView, id);
      if (scrollSearchFilters == null) {
        break missingId;
      }

      id = R.id.switchAutoImport;
      SwitchMaterial switchAutoImport = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoImport == null) {
        break missingId;
      }

      id = R.id.toggleTransferOptions;
      TextView toggleTransferOptions = ViewBindings.findChildViewById(rootView, id);
      if (toggleTransferOptions == null) {
        break missingId;
      }

      // The toolbar is found like any other child. Nothing here installs it as an action bar, so
      // that step is left to callers.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transferOptions;
      LinearLayout transferOptions = ViewBindings.findChildViewById(rootView, id);
      if (transferOptions == null) {
        break missingId;
      }

      id = R.id.tvDeviceLabel;
      TextView tvDeviceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceLabel == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvErrorReplugHint;
      TextView tvErrorReplugHint = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorReplugHint == null) {
        break missingId;
      }

      id = R.id.tvPasteBannerInfo;
      TextView tvPasteBannerInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPasteBannerInfo == null) {
        break missingId;
      }

      id = R.id.tvRecentTasks;
      TextView tvRecentTasks = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentTasks == null) {
        break missingId;
      }

      id = R.id.tvSearchCountHint;
      TextView tvSearchCountHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchCountHint == null) {
        break missingId;
      }

      id = R.id.tvStorageInfo;
      TextView tvStorageInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageInfo == null) {
        break missingId;
      }

      id = R.id.tvTaskHint;
      TextView tvTaskHint = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskHint == null) {
        break missingId;
      }

      id = R.id.tvTaskTitle;
      TextView tvTaskTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskTitle == null) {
        break missingId;
      }

      // The state panels are looked up the same way as the controls, so every one of them must
      // exist in the layout even if only one is shown at a time.
      id = R.id.viewConnecting;
      NestedScrollView viewConnecting = ViewBindings.findChildViewById(rootView, id);
      if (viewConnecting == null) {
        break missingId;
      }

      id = R.id.viewDisconnected;
      NestedScrollView viewDisconnected = ViewBindings.findChildViewById(rootView, id);
      if (viewDisconnected == null) {
        break missingId;
      }

      id = R.id.viewEmptyFolder;
      NestedScrollView viewEmptyFolder = ViewBindings.findChildViewById(rootView, id);
      if (viewEmptyFolder == null) {
        break missingId;
      }

      id = R.id.viewError;
      NestedScrollView viewError = ViewBindings.findChildViewById(rootView, id);
      if (viewError == null) {
        break missingId;
      }

      // viewLoading is found as a LinearLayout, unlike the NestedScrollView panels around it.
      // Changing its type in the layout means changing both this local and the field.
      id = R.id.viewLoading;
      LinearLayout viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      id = R.id.viewPasteBanner;
      LinearLayout viewPasteBanner = ViewBindings.findChildViewById(rootView, id);
      if (viewPasteBanner == null) {
        break missingId;
      }

      id = R.id.viewPermissionDenied;
      NestedScrollView viewPermissionDenied = ViewBindings.findChildViewById(rootView, id);
      if (viewPermissionDenied == null) {
        break missingId;
      }

      id = R.id.viewQuickActions;
      LinearLayout viewQuickActions = ViewBindings.findChildViewById(rootView, id);
      if (viewQuickActions == null) {
        break missingId;
      }

      id = R.id.viewRecentTasks;
      LinearLayout viewRecentTasks = ViewBindings.findChildViewById(rootView, id);
      if (viewRecentTasks == null) {
        break missingId;
      }

      id = R.id.viewSearchBar;
      LinearLayout viewSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (viewSearchBar == null) {
        break missingId;
      }

      id = R.id.viewSearchEmpty;
      LinearLayout viewSearchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (viewSearchEmpty == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the next statement means every id above resolved to a
      // non-null view of the expected type.
      id = R.id.viewTaskBar;
      LinearLayout viewTaskBar = ViewBindings.findChildViewById(rootView, id);
      if (viewTaskBar == null) {
        break missingId;
      }

      // The cast of rootView happens only after all lookups have succeeded. A root of any other
      // class passes every lookup and then throws ClassCastException here, not the
      // NullPointerException used for missing views.
      return new ActivityUsbFileManagerBinding((CoordinatorLayout) rootView, bottomActionBar,
          breadcrumbContainer, btnCancelTask, btnCategoryArchive, btnCategoryAudio, btnCategoryDoc,
          btnCategoryImage, btnCategoryVideo, btnClearClipboard, btnCopyToPhone, btnCut, btnDelete,
          btnDisconnectedHelp, btnDisconnectedRetry, btnFilterAll, btnFilterArchive, btnFilterAudio,
          btnFilterDoc, btnFilterImage, btnFilterVideo, btnOpenSystemUsb, btnPaste, btnQuickExport,
          btnQuickImport, btnQuickNew, btnQuickSaveLocation, btnRequestPermission, btnRetry,
          btnSafeEject, btnSearchExit, btnSearchScopeGlobal, btnSearchScopeLocal, btnSelectAll,
          cardDeviceInfo, containerMain, dividerBreadcrumb, etSearch, fabAdd, ivSearchClear,
          progressSearching, progressStorage, progressTask, rvFiles, scrollBreadcrumb,
          scrollSearchFilters, switchAutoImport, toggleTransferOptions, toolbar, transferOptions,
          tvDeviceLabel, tvErrorMessage, tvErrorReplugHint, tvPasteBannerInfo, tvRecentTasks,
          tvSearchCountHint, tvStorageInfo, tvTaskHint, tvTaskTitle, viewConnecting,
          viewDisconnected, viewEmptyFolder, viewError, viewLoading, viewPasteBanner,
          viewPermissionDenied, viewQuickActions, viewRecentTasks, viewSearchBar, viewSearchEmpty,
          viewTaskBar);
    }
    // This is reached only through a break, so id is always one of the R.id values above.
    // getResourceName gives the full "package:type/entry" form, e.g.
    // "com.vellevio.module_usb_read_write:id/rvFiles" when rvFiles is absent. Only the first
    // missing view in lookup order is reported, even if several are missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always surfaces as NullPointerException, whichever id failed. Callers that
    // want to handle it must catch that type. The message for an absent rvFiles reads "Missing
    // required view with ID: com.vellevio.module_usb_read_write:id/rvFiles".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
