package com.melmevia.app;

public final class R {

    private R() {}

    public static final class color {

        public static int accent = 2131034137;

        public static int annotation_bookmark = 2131034142;

        public static int annotation_highlight = 2131034143;

        public static int background = 2131034144;

        public static int card_background = 2131034159;

        public static int divider = 2131034206;

        public static int error = 2131034207;

        public static int file_excel = 2131034210;

        public static int file_folder = 2131034211;

        public static int file_pdf = 2131034212;

        public static int file_ppt = 2131034213;

        public static int file_txt = 2131034214;

        public static int file_word = 2131034215;

        public static int navigation_bar = 2131034871;

        public static int primary = 2131034874;

        public static int primary_dark = 2131034875;

        public static int primary_light = 2131034878;

        public static int status_bar = 2131034891;

        public static int success = 2131034892;

        public static int surface = 2131034893;

        public static int text_hint = 2131034900;

        public static int text_on_primary = 2131034901;

        public static int text_primary = 2131034902;

        public static int text_secondary = 2131034903;

        public static int warning = 2131034906;

        private color() {}
    }

    public static final class drawable {

        public static int bg_icon_btn = 2131165305;

        public static int bg_search = 2131165306;

        public static int ic_add = 2131165320;

        public static int ic_annotation = 2131165321;

        public static int ic_bookmark = 2131165323;

        public static int ic_delete = 2131165332;

        public static int ic_edit = 2131165333;

        public static int ic_empty_folder = 2131165334;

        public static int ic_file_excel = 2131165335;

        public static int ic_file_generic = 2131165336;

        public static int ic_file_pdf = 2131165337;

        public static int ic_file_ppt = 2131165338;

        public static int ic_file_txt = 2131165339;

        public static int ic_file_word = 2131165340;

        public static int ic_folder = 2131165341;

        public static int ic_launcher_foreground = 2131165343;

        public static int ic_save = 2131165351;

        public static int ic_search = 2131165352;

        public static int ic_sort = 2131165354;

        public static int ic_zoom_in = 2131165355;

        public static int ic_zoom_out = 2131165356;

        private drawable() {}
    }

    public static final class id {

        public static int action_add = 2131230771;

        public static int action_annotation = 2131230772;

        public static int action_bookmark = 2131230780;

        public static int action_edit = 2131230784;

        public static int action_save = 2131230791;

        public static int action_search = 2131230792;

        public static int action_sort = 2131230793;

        public static int action_sort_date = 2131230794;

        public static int action_sort_name = 2131230795;

        public static int action_sort_size = 2131230796;

        public static int btnAdd = 2131230828;

        public static int btnCancelSelect = 2131230829;

        public static int btnDelete = 2131230830;

        public static int btnDeleteSelected = 2131230831;

        public static int btnSelectAll = 2131230832;

        public static int cardView = 2131230837;

        public static int checkbox = 2131230847;

        public static int contentContainer = 2131230862;

        public static int emptyView = 2131230912;

        public static int ivFileIcon = 2131230967;

        public static int multiSelectBar = 2131231041;

        public static int progressBar = 2131231097;

        public static int recyclerView = 2131231103;

        public static int searchView = 2131231122;

        public static int toolbar = 2131231209;

        public static int tvContent = 2131231221;

        public static int tvDate = 2131231222;

        public static int tvFileName = 2131231223;

        public static int tvFileType = 2131231224;

        public static int tvSelectCount = 2131231225;

        private id() {}
    }

    public static final class layout {

        public static int activity_annotation = 2131427356;

        public static int activity_file_picker = 2131427357;

        public static int activity_main = 2131427358;

        public static int activity_reader = 2131427359;

        public static int item_annotation = 2131427378;

        public static int item_file = 2131427379;

        public static int item_recent_file = 2131427380;

        private layout() {}
    }

    public static final class menu {

        public static int menu_annotation = 2131558400;

        public static int menu_main = 2131558401;

        public static int menu_reader = 2131558402;

        private menu() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {

        public static int add_annotation = 2131755035;

        public static int add_bookmark = 2131755036;

        public static int add_file_or_folder = 2131755037;

        public static int all_files = 2131755038;

        public static int annotation_hint = 2131755040;

        public static int annotations = 2131755041;

        public static int app_name = 2131755042;

        public static int bookmark_added = 2131755044;

        public static int bookmark_exists = 2131755045;

        public static int bookmark_page_title = 2131755046;

        public static int bookmarks = 2131755047;

        public static int cancel = 2131755061;

        public static int confirm = 2131755066;

        public static int delete = 2131755067;

        public static int delete_annotation = 2131755068;

        public static int deselect_all = 2131755069;

        public static int edit = 2131755070;

        public static int edit_annotation = 2131755071;

        public static int error_open_file = 2131755074;

        public static int error_save_file = 2131755075;

        public static int error_unsupported_format = 2131755076;

        public static int excel = 2131755077;

        public static int exit_without_saving = 2131755078;

        public static int file_browser = 2131755082;

        public static int file_modified = 2131755083;

        public static int file_path = 2131755084;

        public static int file_size = 2131755085;

        public static int finish_editing = 2131755086;

        public static int grant_permission = 2131755087;

        public static int import_file = 2131755090;

        public static int import_folder = 2131755091;

        public static int no_bookmarks = 2131755193;

        public static int no_files = 2131755194;

        public static int no_files_hint = 2131755195;

        public static int no_files_hint_add = 2131755196;

        public static int page_indicator = 2131755197;

        public static int pdf = 2131755203;

        public static int permission_required = 2131755204;

        public static int ppt = 2131755205;

        public static int reader = 2131755206;

        public static int save = 2131755207;

        public static int save_and_exit = 2131755208;

        public static int saved = 2131755209;

        public static int search_files = 2131755210;

        public static int search_hint = 2131755211;

        public static int select_all = 2131755216;

        public static int select_file = 2131755217;

        public static int select_folder = 2131755218;

        public static int selected_count = 2131755219;

        public static int sort_by_date = 2131755222;

        public static int sort_by_name = 2131755223;

        public static int sort_by_size = 2131755224;

        public static int sort_order = 2131755225;

        public static int storage_permission_message = 2131755227;

        public static int txt = 2131755228;

        public static int unsaved_changes_message = 2131755229;

        public static int unsaved_changes_title = 2131755230;

        public static int word = 2131755231;

        public static int zoom_in = 2131755232;

        public static int zoom_out = 2131755233;

        private string() {}
    }

    public static final class style {

        public static int Theme_MelmeVia = 2131821169;

        public static int Theme_MelmeVia_Button = 2131821170;

        public static int Theme_MelmeVia_Button_Text = 2131821171;

        public static int Theme_MelmeVia_Card = 2131821172;

        public static int Theme_MelmeVia_Chip = 2131821173;

        public static int Theme_MelmeVia_Dialog = 2131821174;

        public static int Theme_MelmeVia_FAB = 2131821175;

        public static int Theme_MelmeVia_Reader = 2131821176;

        public static int Theme_MelmeVia_Toolbar = 2131821177;

        private style() {}
    }

    public static final class xml {

        public static int file_paths = 2131951616;

        public static int network_security_config = 2131951617;

        private xml() {}
    }
}
