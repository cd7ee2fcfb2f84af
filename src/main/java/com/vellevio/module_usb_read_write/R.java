package com.vellevio.module_usb_read_write;

public final class R {
    private R() {
    }

    public static final class color {
        public static int usb_primary = 0x7f05039b;
        public static int usb_primary_dark = 0x7f05039c;
        public static int usb_primary_light = 0x7f05039d;
        public static int usb_accent = 0x7f050379;
        public static int usb_success = 0x7f0503a5;
        public static int usb_warning = 0x7f0503ad;
        public static int usb_error = 0x7f050380;

        public static int usb_icon_folder = 0x7f050387;
        public static int usb_icon_folder_bg = 0x7f050388;
        public static int usb_icon_doc = 0x7f050384;
        public static int usb_icon_doc_bg = 0x7f050385;
        public static int usb_icon_image = 0x7f05038a;
        public static int usb_icon_image_bg = 0x7f05038b;
        public static int usb_icon_audio = 0x7f050382;
        public static int usb_icon_audio_bg = 0x7f050383;
        public static int usb_icon_video = 0x7f05038c;
        public static int usb_icon_video_bg = 0x7f05038d;
        public static int usb_icon_zip = 0x7f05038e;
        public static int usb_icon_zip_bg = 0x7f05038f;
        public static int usb_icon_file = 0x7f050386;
        public static int usb_icon_generic_bg = 0x7f050389;

        public static int usb_surface = 0x7f0503a6;
        public static int usb_background = 0x7f05037a;
        public static int usb_card_bg = 0x7f05037c;
        public static int usb_dialog_bg = 0x7f05037d;

        public static int usb_text_primary = 0x7f0503ab;
        public static int usb_text_secondary = 0x7f0503ac;
        public static int usb_text_hint = 0x7f0503a9;
        public static int usb_text_on_primary = 0x7f0503aa;

        public static int usb_on_primary = 0x7f050391;
        public static int usb_divider = 0x7f05037f;
        public static int usb_ripple = 0x7f05039e;

        public static int usb_placeholder_bg = 0x7f050396;
        public static int usb_placeholder_icon = 0x7f050397;

        public static int usb_dialog_btn_cancel_text = 0x7f05037e;

        public static int usb_paste_banner_bg = 0x7f050394;
        public static int usb_paste_banner_text = 0x7f050395;
        public static int usb_paste_banner_action = 0x7f050393;

        public static int usb_task_bar_bg = 0x7f0503a7;
        public static int usb_task_bar_error_bg = 0x7f0503a8;

        public static int usb_selected_bg = 0x7f05039f;
        public static int usb_selected_stroke = 0x7f0503a0;

        public static int usb_storage_bar_normal = 0x7f0503a2;
        public static int usb_storage_bar_warning = 0x7f0503a3;
        public static int usb_storage_bar_critical = 0x7f0503a1;
        public static int usb_storage_track = 0x7f0503a4;
        public static int usb_filter_selected_bg = 0x7f050381;
        public static int usb_breadcrumb_bg = 0x7f05037b;

        public static int usb_input_bg = 0x7f050390;

        public static int usb_preview_stage = 0x7f05039a;
        public static int usb_preview_reader = 0x7f050399;
        public static int usb_preview_pdf_canvas = 0x7f050398;
        public static int usb_panel_bg = 0x7f050392;

        public static int usbdisktool_usb_read_write_accent = 0x7f0503bc;
        public static int usbdisktool_usb_read_write_on_accent = 0x7f0503bf;
        public static int usbdisktool_usb_read_write_surface = 0x7f0503c1;
        public static int usbdisktool_usb_read_write_bg = 0x7f0503bd;
        public static int usbdisktool_usb_read_write_text = 0x7f0503c2;
        public static int usbdisktool_usb_read_write_muted = 0x7f0503be;
        public static int usbdisktool_usb_read_write_soft = 0x7f0503c0;

        private color() {
        }
    }

    public static final class drawable {
        public static int usb_list_divider = 0x7f07042a;

        public static int ic_insert_drive_file = 0x7f0701e6;
        public static int bg_usb_file_item = 0x7f0701bc;
        public static int bg_usb_icon_circle = 0x7f0701bd;

        public static int bg_usb_dialog_handle = 0x7f0701b7;
        public static int bg_usb_dialog_icon_danger = 0x7f0701b8;
        public static int bg_usb_bottom_bar = 0x7f0701b5;
        public static int bg_usb_breadcrumb_item = 0x7f0701b6;
        public static int bg_usb_sort_item = 0x7f0701bf;

        public static int ic_folder_usb = 0x7f0701e2;

        public static int ic_file_image = 0x7f0701df;

        public static int ic_file_audio = 0x7f0701dd;

        public static int ic_file_video = 0x7f0701e0;

        public static int ic_file_zip = 0x7f0701e1;

        public static int ic_file_doc = 0x7f0701de;

        public static int ic_usb_add = 0x7f0701f7;
        public static int ic_usb_search = 0x7f070203;
        public static int ic_usb_sort = 0x7f070204;
        public static int ic_usb_cut = 0x7f0701fb;
        public static int ic_usb_delete = 0x7f0701fc;
        public static int ic_usb_copy_to_phone = 0x7f0701fa;
        public static int ic_usb_open_external = 0x7f070202;
        public static int ic_usb_disconnected = 0x7f0701fd;
        public static int ic_usb_arrow_right = 0x7f0701f8;
        public static int ic_usb_new_folder = 0x7f070201;
        public static int ic_usb_new_file = 0x7f070200;
        public static int ic_usb_eject = 0x7f0701fe;

        public static int wf_usb_overflow_surface = 0x7f07045c;
        public static int bg_usb_fab_icon_primary = 0x7f0701bb;
        public static int ic_usb_more_vert = 0x7f0701ff;
        public static int ic_usb_back = 0x7f0701f9;
        public static int bg_usb_fab_icon_folder = 0x7f0701ba;
        public static int bg_usb_fab_icon_doc = 0x7f0701b9;

        public static int ic_workspace_cancel_filled = 0x7f070205;

        public static int bg_usb_audio_artwork = 0x7f0701b4;

        public static int bg_usb_preview_reader = 0x7f0701be;
        public static int ic_workspace_close_circle = 0x7f070206;

        public static int r3_usbdisktool_soft = 0x7f0703dd;

        public static int r3_usbdisktool_line = 0x7f0703db;

        public static int r3_usbdisktool_primary = 0x7f0703dc;

        public static int r3_usbdisktool_surface = 0x7f0703de;

        public static int usbdisktool_usb_read_write_button = 0x7f070433;

        public static int v5_action = 0x7f070438;

        public static int v5_panel = 0x7f070439;

        public static int usbdisktool_usb_read_write_surface = 0x7f070436;

        public static int usbdisktool_usb_read_write_soft = 0x7f070435;

        public static int usbdisktool_usb_read_write_outline = 0x7f070434;

        private drawable() {
        }
    }

    public static final class id {
        public static int toolbar = 0x7f080327;

        public static int containerMain = 0x7f080112;
        public static int rvFiles = 0x7f0802ab;
        public static int tvDeviceLabel = 0x7f080365;
        public static int cardDeviceInfo = 0x7f0800ee;
        public static int tvStorageInfo = 0x7f08038d;
        public static int progressStorage = 0x7f080281;
        public static int btnClearClipboard = 0x7f0800c5;
        public static int btnCopyToPhone = 0x7f0800c6;
        public static int btnRetry = 0x7f0800dc;
        public static int viewEmptyFolder = 0x7f080419;
        public static int viewError = 0x7f08041a;
        public static int viewLoading = 0x7f08041c;
        public static int etSearch = 0x7f080159;
        public static int ivSearchClear = 0x7f0801c2;
        public static int progressSearching = 0x7f080280;
        public static int scrollSearchFilters = 0x7f0802b9;
        public static int btnFilterAll = 0x7f0800cd;
        public static int btnFilterImage = 0x7f0800d1;
        public static int btnFilterVideo = 0x7f0800d2;
        public static int btnFilterAudio = 0x7f0800cf;
        public static int btnFilterDoc = 0x7f0800d0;
        public static int btnFilterArchive = 0x7f0800ce;
        public static int tvSearchCountHint = 0x7f080388;
        public static int viewSearchEmpty = 0x7f080423;
        public static int breadcrumbContainer = 0x7f0800bc;
        public static int bottomActionBar = 0x7f0800aa;
        public static int btnSelectAll = 0x7f0800e1;
        public static int btnCut = 0x7f0800c7;
        public static int btnDelete = 0x7f0800c8;
        public static int btnPaste = 0x7f0800d6;
        public static int viewRecentTasks = 0x7f080421;
        public static int tvRecentTasks = 0x7f080384;
        public static int viewTaskBar = 0x7f080424;
        public static int btnCancelTask = 0x7f0800be;
        public static int progressTask = 0x7f080282;
        public static int tvTaskTitle = 0x7f080390;
        public static int tvTaskHint = 0x7f08038f;
        public static int viewDisconnected = 0x7f080418;
        public static int btnDisconnectedHelp = 0x7f0800cb;
        public static int btnDisconnectedRetry = 0x7f0800cc;
        public static int viewPasteBanner = 0x7f08041e;
        public static int tvPasteBannerInfo = 0x7f080380;
        public static int viewConnecting = 0x7f080417;
        public static int fabAdd = 0x7f08015d;
        public static int fabImportFile = 0x7f08015e;
        public static int fabImportFolder = 0x7f08015f;
        public static int fabImportMultiple = 0x7f080160;
        public static int fabNewFile = 0x7f080161;
        public static int fabNewFolder = 0x7f080162;
        public static int viewActionIconBg = 0x7f080415;
        public static int ivActionFileIcon = 0x7f0801aa;
        public static int tvActionFileName = 0x7f080354;
        public static int tvActionFileSubtitle = 0x7f080355;
        public static int actionInfo = 0x7f080039;
        public static int actionUnzip = 0x7f08003e;
        public static int actionRename = 0x7f08003c;
        public static int actionShare = 0x7f08003d;
        public static int actionDuplicate = 0x7f080038;
        public static int actionOpenWith = 0x7f08003b;
        public static int actionDelete = 0x7f080035;
        public static int audioToolbar = 0x7f080088;
        public static int btnOpenSystemUsb = 0x7f0800d4;
        public static int audioStatus = 0x7f080087;
        public static int audioDetails = 0x7f080079;
        public static int audioName = 0x7f08007e;
        public static int audioSeek = 0x7f080086;
        public static int audioElapsed = 0x7f08007b;
        public static int audioDuration = 0x7f08007a;
        public static int audioPrevious = 0x7f080082;
        public static int audioPlayPause = 0x7f080080;
        public static int audioNext = 0x7f08007f;
        public static int audioPlaylist = 0x7f080081;
        public static int audioRepeat = 0x7f080083;
        public static int audioExternal = 0x7f08007c;
        public static int audioLoading = 0x7f08007d;
        public static int audioRetry = 0x7f080084;
        public static int audioRoot = 0x7f080085;
        public static int etInput = 0x7f080157;
        public static int toggleTransferOptions = 0x7f080326;
        public static int transferOptions = 0x7f08032e;
        public static int switchAutoImport = 0x7f0802f8;
        public static int viewSearchBar = 0x7f080422;
        public static int viewQuickActions = 0x7f080420;
        public static int btnQuickExport = 0x7f0800d7;
        public static int btnQuickImport = 0x7f0800d8;
        public static int btnQuickNew = 0x7f0800d9;
        public static int btnQuickSaveLocation = 0x7f0800da;
        public static int viewPermissionDenied = 0x7f08041f;
        public static int btnRequestPermission = 0x7f0800db;
        public static int viewIconBg = 0x7f08041b;
        public static int ivFileIcon = 0x7f0801b8;
        public static int tvFileName = 0x7f08036e;
        public static int tvFilePath = 0x7f08036f;
        public static int tvFileDate = 0x7f08036c;
        public static int tvFileDateDot = 0x7f08036d;
        public static int tvFileSize = 0x7f080370;
        public static int tilInput = 0x7f08031a;
        public static int tvDeleteTitle = 0x7f080364;
        public static int tvDeleteDesc = 0x7f080363;
        public static int btnDeleteCancel = 0x7f0800c9;
        public static int btnDeleteConfirm = 0x7f0800ca;
        public static int optSortName = 0x7f08024e;
        public static int ivSortNameIcon = 0x7f0801c6;
        public static int tvSortName = 0x7f08038b;
        public static int ivSortNameArrow = 0x7f0801c5;
        public static int optSortSize = 0x7f08024f;
        public static int ivSortSizeIcon = 0x7f0801c8;
        public static int tvSortSize = 0x7f08038c;
        public static int ivSortSizeArrow = 0x7f0801c7;
        public static int optSortDate = 0x7f08024d;
        public static int ivSortDateIcon = 0x7f0801c4;
        public static int tvSortDate = 0x7f08038a;
        public static int ivSortDateArrow = 0x7f0801c3;
        public static int previewLoading = 0x7f080271;
        public static int previewLoadingText = 0x7f080272;
        public static int previewToolbar = 0x7f080278;
        public static int previewRoot = 0x7f080274;
        public static int previewStage = 0x7f080275;
        public static int previewStatusBar = 0x7f080277;
        public static int previewTypeIcon = 0x7f080279;
        public static int previewStatus = 0x7f080276;
        public static int previewLocation = 0x7f080273;
        public static int previewError = 0x7f08026e;
        public static int previewErrorMessage = 0x7f080270;
        public static int previewErrorExternal = 0x7f08026f;
        public static int archiveEntryIcon = 0x7f080073;
        public static int archiveEntryName = 0x7f080075;
        public static int archiveEntryMeta = 0x7f080074;
        public static int archiveEntryArrow = 0x7f080072;
        public static int previewContent = 0x7f08026d;
        public static int btnCategoryArchive = 0x7f0800bf;
        public static int btnCategoryAudio = 0x7f0800c0;
        public static int btnCategoryDoc = 0x7f0800c1;
        public static int btnCategoryImage = 0x7f0800c2;
        public static int btnCategoryVideo = 0x7f0800c3;
        public static int btnSafeEject = 0x7f0800dd;
        public static int btnSearchExit = 0x7f0800de;
        public static int btnSearchScopeGlobal = 0x7f0800df;
        public static int btnSearchScopeLocal = 0x7f0800e0;
        public static int checkboxSelect = 0x7f0800fa;
        public static int dividerBreadcrumb = 0x7f080139;
        public static int scrollBreadcrumb = 0x7f0802b5;
        public static int ivMore = 0x7f0801bc;
        public static int tvErrorMessage = 0x7f080366;
        public static int tvErrorReplugHint = 0x7f080367;
        public static int tvExtHint = 0x7f08036a;
        public static int action_copy_to = 0x7f080049;
        public static int action_duplicate = 0x7f08004b;
        public static int action_eject = 0x7f08004c;
        public static int action_help = 0x7f08004d;
        public static int action_move_to = 0x7f080054;
        public static int action_open_system_usb = 0x7f080055;
        public static int action_preview_external = 0x7f080056;
        public static int action_refresh = 0x7f080057;
        public static int action_save_location = 0x7f080058;
        public static int action_search = 0x7f080059;
        public static int action_sort = 0x7f08005a;
        public static int action_toggle_view = 0x7f08005c;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_usb_file_manager = 0x7f0b0026;
        public static int dialog_usb_file_actions = 0x7f0b0046;
        public static int dialog_usb_fab_menu = 0x7f0b0045;
        public static int item_usb_file = 0x7f0b0055;
        public static int item_usb_file_grid = 0x7f0b0056;
        public static int dialog_usb_input = 0x7f0b0047;
        public static int dialog_usb_delete_confirm = 0x7f0b0044;
        public static int dialog_usb_sort = 0x7f0b0048;

        public static int activity_usb_preview = 0x7f0b0027;

        public static int item_usb_archive_entry = 0x7f0b0054;

        public static int activity_usb_audio_player = 0x7f0b0025;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int r2_usbdisktool_usb = 0x7f0e005f;

        public static int r2_usbdisktool_archive = 0x7f0e004f;

        public static int r2_usbdisktool_image = 0x7f0e0056;

        public static int r2_usbdisktool_audio = 0x7f0e0051;

        public static int r2_usbdisktool_video = 0x7f0e0060;

        public static int r2_usbdisktool_eject = 0x7f0e0053;

        public static int r2_usbdisktool_file = 0x7f0e0054;

        public static int r2_usbdisktool_import = 0x7f0e0057;

        public static int r2_usbdisktool_back = 0x7f0e0052;

        public static int r2_usbdisktool_search = 0x7f0e0059;

        public static int r3_usbdisktool_file = 0x7f0e0064;

        public static int r3_usbdisktool_audio = 0x7f0e0062;

        public static int r3_usbdisktool_search = 0x7f0e0066;

        public static int r3_usbdisktool_video = 0x7f0e006c;

        public static int r3_usbdisktool_archive = 0x7f0e0061;

        public static int r3_usbdisktool_eject = 0x7f0e0063;

        public static int r3_usbdisktool_image = 0x7f0e0065;

        public static int r3_usbdisktool_usb = 0x7f0e006b;

        public static int v5_file_generic = 0x7f0e0085;

        public static int v5_file_audio = 0x7f0e0082;

        public static int v5_file_doc = 0x7f0e0083;

        public static int v5_file_zip = 0x7f0e0088;

        public static int v5_file_image = 0x7f0e0086;

        public static int v5_file_folder = 0x7f0e0084;

        public static int v5_file_video = 0x7f0e0087;

        public static int usbdisktool_usb_read_write_usb = 0x7f0e007f;

        public static int wf_usb_view_grid = 0x7f0e0094;

        private mipmap() {
        }
    }

    public static final class menu {
        public static int menu_usb_file_manager = 0x7f0d0000;
        public static int menu_usb_preview = 0x7f0d0001;

        private menu() {
        }
    }

    public static final class string {
        public static int usb_root_path = 0x7f11031a;
        public static int usb_disconnect_title = 0x7f110293;
        public static int usb_category_recent = 0x7f110275;
        public static int usb_category_all_images = 0x7f110272;
        public static int usb_category_all_videos = 0x7f110273;
        public static int usb_category_large_files = 0x7f110274;
        public static int usb_no_saveable_files = 0x7f1102d3;

        public static int usb_file_size_label = 0x7f1102b4;
        public static int usb_free_space = 0x7f1102bd;

        public static int usb_file_create_success = 0x7f1102ab;
        public static int usb_file_create_fail = 0x7f1102aa;

        public static int usb_system_mode_readonly_hint = 0x7f110336;
        public static int usb_permission_denied_desc_v2 = 0x7f1102db;
        public static int usb_system_usb_hint = 0x7f110337;
        public static int usb_open_system_usb = 0x7f1102d5;
        public static int usb_permission_retry = 0x7f1102dd;

        public static int usb_filter_image = 0x7f1102b9;
        public static int usb_filter_video = 0x7f1102ba;

        public static int usb_system_usb_mode = 0x7f110338;
        public static int usb_filter_all = 0x7f1102b5;

        public static int usb_cancel_operation = 0x7f11026d;
        public static int usb_delete_irreversible = 0x7f11028d;

        public static int usb_refresh = 0x7f110314;

        public static int usb_preview_loading = 0x7f1102ef;

        public static int usb_share = 0x7f11032f;

        public static int usb_export_location_title = 0x7f11029e;
        public static int usb_clear_clipboard = 0x7f110278;
        public static int usb_export_use_selected_folder = 0x7f1102a0;

        public static int usb_task_latest_title = 0x7f11033a;

        public static int usb_connecting_desc = 0x7f110280;
        public static int usb_connecting_title = 0x7f110281;

        public static int usb_empty_folder_title = 0x7f110296;
        public static int usb_filter_doc = 0x7f1102b8;
        public static int usb_filter_audio = 0x7f1102b7;
        public static int usb_empty_folder_desc = 0x7f110295;
        public static int usb_filter_archive = 0x7f1102b6;

        public static int usb_error_replug_hint = 0x7f110299;

        public static int usb_select_files_to_export = 0x7f11032d;
        public static int usb_choose_save_folder = 0x7f110277;
        public static int usb_quick_save_location = 0x7f110313;
        public static int usb_export_use_downloads = 0x7f11029f;

        public static int usb_choose_device_title = 0x7f110276;
        public static int usb_more_actions = 0x7f1102c7;
        public static int usb_preview_failed = 0x7f1102ea;

        public static int usb_search_searching = 0x7f11032b;

        public static int usb_delete = 0x7f110289;
        public static int usb_multiple_devices_hint = 0x7f1102cd;

        public static int usb_copy_to_directory = 0x7f110285;

        public static int usb_save_phone_done_ok = 0x7f110322;
        public static int usb_exporting_file = 0x7f1102a1;
        public static int usb_selected_count = 0x7f11032e;

        public static int usb_paste_here = 0x7f1102d9;

        public static int usb_import_folder_desc = 0x7f1102c2;
        public static int usb_unzip_to_usb = 0x7f110341;
        public static int usb_move_to_directory = 0x7f1102cb;
        public static int usb_help_title = 0x7f1102c0;
        public static int usb_new_folder = 0x7f1102d1;
        public static int usb_new_file = 0x7f1102ce;
        public static int usb_unzip_to_phone = 0x7f110340;
        public static int usb_help_menu = 0x7f1102be;

        public static int usb_label_space = 0x7f1102c6;

        public static int usb_error_no_space_desc = 0x7f110297;
        public static int usb_error_no_space_title = 0x7f110298;

        public static int usb_undo = 0x7f11033d;

        public static int usb_file_info_title = 0x7f1102b0;
        public static int usb_confirm = 0x7f11027b;

        public static int usb_delete_confirm_msg = 0x7f11028b;
        public static int usb_save_phone_done_mixed = 0x7f110321;

        public static int usb_paste_banner = 0x7f1102d8;
        public static int usb_cancel = 0x7f11026c;
        public static int usb_move_success = 0x7f1102ca;
        public static int usb_preview = 0x7f1102de;

        public static int usb_clear_search = 0x7f11027a;
        public static int usb_copy_folder_progress = 0x7f110282;
        public static int usb_new_folder_hint = 0x7f1102d2;
        public static int usb_file_actions_title = 0x7f1102a9;

        public static int usb_copy_from_phone_multi = 0x7f110284;
        public static int usb_search_empty = 0x7f110324;

        public static int usb_conflict_title = 0x7f11027f;
        public static int usb_rename_hint = 0x7f110318;
        public static int usb_file_name_empty = 0x7f1102b2;

        public static int usb_search_global = 0x7f110326;

        public static int usb_operation_progress = 0x7f1102d7;
        public static int usb_auto_import = 0x7f110269;

        public static int usb_toggle_view = 0x7f11033c;
        public static int usb_search = 0x7f110323;
        public static int usb_help_message = 0x7f1102bf;

        public static int usb_preview_loading_archive = 0x7f1102f0;

        public static int usb_save_location_persist_failed = 0x7f11031f;
        public static int usb_fab_new_file_desc = 0x7f1102a7;
        public static int usb_fab_import_folder_desc = 0x7f1102a5;
        public static int usb_preview_readonly = 0x7f1102fe;
        public static int usb_preview_loading_page = 0x7f1102f2;
        public static int usb_fab_import_file_desc = 0x7f1102a4;

        public static int usb_view_list = 0x7f110343;
        public static int usb_view_grid = 0x7f110342;

        public static int usb_rename_empty = 0x7f110317;
        public static int usb_preview_loading_entry = 0x7f1102f1;
        public static int usb_preview_text_reset = 0x7f110302;

        public static int usb_sort_by_date = 0x7f110331;
        public static int usb_preview_page_input_value = 0x7f1102f8;

        public static int usb_select_all = 0x7f11032c;
        public static int usb_sort_by_size = 0x7f110333;
        public static int usb_preview_unavailable_title = 0x7f110307;
        public static int usb_preview_text_larger = 0x7f110300;
        public static int usb_input_hint_file = 0x7f1102c3;
        public static int usb_preview_next = 0x7f1102f3;

        public static int usb_preview_open_external_short = 0x7f1102f5;
        public static int usb_preview_unknown_type = 0x7f110308;
        public static int usb_preview_page_button = 0x7f1102f6;

        public static int usb_preview_zip_status = 0x7f11030b;
        public static int usb_preview_zip_root = 0x7f11030a;
        public static int usb_import_folder = 0x7f1102c1;

        public static int usb_sort = 0x7f110330;
        public static int usb_preview_external_opened = 0x7f1102e8;
        public static int usb_search_exit = 0x7f110325;

        public static int usb_file_date_unknown = 0x7f1102ad;
        public static int usb_preview_too_large = 0x7f110306;
        public static int usb_deselect_all = 0x7f11028e;
        public static int usb_copy_from_phone = 0x7f110283;

        public static int usb_cannot_paste_same_dir = 0x7f11026e;
        public static int usb_open_failed = 0x7f1102d4;
        public static int usb_delete_confirm_details = 0x7f11028a;

        public static int usb_preview_external_preparing = 0x7f1102e9;

        public static int usb_folder_name_empty = 0x7f1102bb;
        public static int usb_category_all_docs = 0x7f110271;
        public static int usb_disconnect_retry = 0x7f110291;
        public static int usb_task_running_hint = 0x7f11033b;

        public static int usb_preview_source_location = 0x7f1102ff;
        public static int usb_disconnect_still_missing = 0x7f110292;
        public static int usb_auto_import_disabled = 0x7f11026a;
        public static int usb_conflict_keep_both = 0x7f11027d;
        public static int usb_preview_jump_error = 0x7f1102ec;
        public static int usb_preview_page_description = 0x7f1102f7;

        public static int usb_file_manager_title = 0x7f1102b1;
        public static int usb_conflict_replace = 0x7f11027e;

        public static int usb_clear_save_folder = 0x7f110279;

        public static int usb_preview_text_status = 0x7f110304;
        public static int usb_new_file_ext_desc = 0x7f1102cf;
        public static int usb_delete_confirm_title = 0x7f11028c;

        public static int usb_file_path_label = 0x7f1102b3;
        public static int usb_cut = 0x7f110288;

        public static int usb_duplicate_copy = 0x7f110294;
        public static int usb_auto_import_enabled = 0x7f11026b;

        public static int usb_error_unsupported_fs_desc = 0x7f11029b;
        public static int usb_export_choose_folder = 0x7f11029d;
        public static int usb_error_title = 0x7f11029a;
        public static int usb_conflict_desc = 0x7f11027c;

        public static int usb_unzip_smart = 0x7f11033f;
        public static int usb_multi_copy_done_fmt = 0x7f1102cc;

        public static int usb_search_hint = 0x7f110327;

        public static int usb_preview_zip_subtitle = 0x7f11030c;
        public static int usb_file_date_label = 0x7f1102ac;

        public static int usb_preview_external_missing = 0x7f1102e7;

        public static int usb_copy_to_phone = 0x7f110286;
        public static int usb_move_progress = 0x7f1102c9;

        public static int usb_file_info_size = 0x7f1102af;

        public static int usb_task_latest_empty = 0x7f110339;
        public static int usb_sort_direction_asc = 0x7f110334;
        public static int usb_preview_jump = 0x7f1102eb;
        public static int usb_preview_zoom_reset = 0x7f11030f;
        public static int usb_rename_confirm = 0x7f110316;

        public static int usb_sort_direction_desc = 0x7f110335;
        public static int usb_preview_text_limit = 0x7f110301;
        public static int usb_preview_pdf_page = 0x7f1102fa;
        public static int usb_fab_group_import = 0x7f1102a3;
        public static int usb_file_info_folder_subtitle = 0x7f1102ae;
        public static int usb_preview_empty_folder = 0x7f1102e2;

        public static int usb_preview_zoom_in = 0x7f11030d;
        public static int usb_preview_previous = 0x7f1102fc;
        public static int usb_permission_denied_title = 0x7f1102dc;
        public static int usb_quick_export = 0x7f110310;
        public static int usb_preview_pdf_gesture_description = 0x7f1102f9;
        public static int usb_preview_text_subtitle = 0x7f110305;
        public static int usb_sort_by_name = 0x7f110332;
        public static int usb_permission_denied_desc = 0x7f1102da;

        public static int usb_preview_reading = 0x7f1102fd;

        public static int usb_save_location_set = 0x7f110320;
        public static int usb_input_hint_folder = 0x7f1102c4;
        public static int usb_quick_new = 0x7f110312;
        public static int usb_preview_zoom_out = 0x7f11030e;

        public static int usb_rename = 0x7f110315;
        public static int usb_save_location_menu = 0x7f11031e;
        public static int usb_quick_import = 0x7f110311;
        public static int usb_fab_import_multi_desc = 0x7f1102a6;

        public static int usb_preview_archive_path = 0x7f1102e0;
        public static int usb_preview_entry_external = 0x7f1102e3;
        public static int usb_save_location_cleared = 0x7f11031d;
        public static int usb_preview_jump_title = 0x7f1102ee;
        public static int usb_preview_entry_text = 0x7f1102e6;

        public static int usb_preview_pdf_subtitle = 0x7f1102fb;

        public static int usb_more_selected = 0x7f1102c8;
        public static int usb_preview_entry_pdf = 0x7f1102e5;

        public static int usb_fab_group_create = 0x7f1102a2;
        public static int usb_preview_entry_folder = 0x7f1102e4;

        public static int usb_search_local = 0x7f110328;

        public static int usb_audio_completed = 0x7f110250;

        public static int usb_audio_source_unavailable = 0x7f110265;
        public static int usb_audio_title = 0x7f110266;

        public static int usb_input_hint_rename = 0x7f1102c5;

        public static int usb_audio_back = 0x7f11024f;
        public static int usb_audio_details = 0x7f110251;
        public static int usb_audio_disconnected = 0x7f110252;
        public static int usb_audio_empty_playlist = 0x7f110253;
        public static int usb_audio_initial_time = 0x7f110254;
        public static int usb_audio_leave_hint = 0x7f110255;
        public static int usb_audio_next = 0x7f110256;
        public static int usb_audio_open_external = 0x7f110257;
        public static int usb_audio_pause = 0x7f110258;
        public static int usb_audio_paused = 0x7f110259;
        public static int usb_audio_play = 0x7f11025a;
        public static int usb_audio_playing = 0x7f11025b;
        public static int usb_audio_playlist = 0x7f11025c;
        public static int usb_audio_preparing = 0x7f11025d;
        public static int usb_audio_previous = 0x7f11025e;
        public static int usb_audio_read_failed = 0x7f11025f;
        public static int usb_audio_ready = 0x7f110260;
        public static int usb_audio_repeat_one = 0x7f110261;
        public static int usb_audio_retry = 0x7f110262;
        public static int usb_audio_seek_description = 0x7f110263;
        public static int usb_audio_sequential = 0x7f110264;
        public static int usb_audio_track_position = 0x7f110267;
        public static int usb_audio_unsupported = 0x7f110268;

        public static int usb_category_all_archives = 0x7f11026f;
        public static int usb_category_all_audio = 0x7f110270;
        public static int usb_create = 0x7f110287;
        public static int usb_disconnect_desc = 0x7f11028f;
        public static int usb_disconnect_help = 0x7f110290;
        public static int usb_error_unsupported_fs_title = 0x7f11029c;
        public static int usb_fab_new_folder_desc = 0x7f1102a8;
        public static int usb_folder_type = 0x7f1102bc;
        public static int usb_new_file_hint = 0x7f1102d0;
        public static int usb_open_with = 0x7f1102d6;
        public static int usb_preview_archive_count = 0x7f1102df;
        public static int usb_preview_back = 0x7f1102e1;
        public static int usb_preview_jump_hint = 0x7f1102ed;
        public static int usb_preview_open_external = 0x7f1102f4;
        public static int usb_preview_text_smaller = 0x7f110303;
        public static int usb_preview_unsupported_entry = 0x7f110309;
        public static int usb_retry = 0x7f110319;
        public static int usb_safe_eject = 0x7f11031b;
        public static int usb_safe_ejected = 0x7f11031c;
        public static int usb_search_results_global = 0x7f110329;
        public static int usb_search_results_local = 0x7f11032a;
        public static int usb_unsupported_fs = 0x7f11033e;
        public static int usb_toast_operation_timeout = 0x7f110350;
        public static int usb_preview_error = 0x7f110351;

        private string() {
        }
    }

    public static final class style {
        public static int Widget_UsbFileManager_Button_SearchScope = 0x7f1204ad;

        public static int ShapeAppearance_UsbDialog = 0x7f1201af;
        public static int Widget_UsbFileManager_Button_PreviewControl = 0x7f1204ab;
        public static int Theme_UsbFileManager = 0x7f1202ae;
        public static int Theme_UsbFileManager_Dialog = 0x7f1202b0;
        public static int Theme_UsbFileManager_BottomSheet = 0x7f1202af;
        public static int ShapeAppearance_UsbBottomSheet = 0x7f1201ae;

        public static int usbdisktool_usb_read_write_Theme = 0x7f1204bb;
        public static int Widget_UsbFileManager_BottomSheet = 0x7f1204aa;
        public static int Widget_UsbDialog_Button_Neutral = 0x7f1204a8;
        public static int Widget_UsbFileManager_Button_PreviewPrimary = 0x7f1204ac;
        public static int Widget_UsbDialog_Button_Negative = 0x7f1204a7;
        public static int Widget_UsbOverflow = 0x7f1204ae;

        public static int Widget_UsbDialog_Button_Positive = 0x7f1204a9;

        public static int ThemeOverlay_UsbOverflow = 0x7f120323;

        public static int ThemeOverlay_UsbToolbar = 0x7f120324;

        private style() {
        }
    }

    public static final class xml {
        public static int usb_device_filter = 0x7f140009;
        public static int usb_file_provider_paths = 0x7f14000a;

        private xml() {
        }
    }
}
