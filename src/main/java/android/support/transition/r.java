package android.support.transition;

public final class r {
    public static final class a_2 {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int async = 2131230750;
        public static final int blocking = 2131230753;
        public static final int chronometer = 2131230781;
        public static final int forever = 2131230829;
        public static final int ghost_view = 2131230830;
        public static final int icon = 2131230834;
        public static final int icon_group = 2131230835;
        public static final int info = 2131230840;
        public static final int italic = 2131230841;
        public static final int line1 = 2131230846;
        public static final int line3 = 2131230847;
        public static final int normal = 2131230874;
        public static final int notification_background = 2131230875;
        public static final int notification_main_column = 2131230876;
        public static final int notification_main_column_container = 2131230877;
        public static final int parent_matrix = 2131230882;
        public static final int right_icon = 2131230897;
        public static final int right_side = 2131230898;
        public static final int save_non_transition_alpha = 2131230904;
        public static final int save_scale_type = 2131230905;
        public static final int tag_transition_group = 2131230954;
        public static final int text = 2131230955;
        public static final int text2 = 2131230957;
        public static final int time = 2131230967;
        public static final int title = 2131230971;
        public static final int transition_position = 2131230984;
        public static final int transition_scene_layoutid_cache = 2131230985;
        public static final int transition_transform = 2131230986;
        public static final int save_image_matrix = 2131230903;
        public static final int transition_current_scene = 2131230982;
        public static final int transition_layout_save = 2131230983;
    }
}
