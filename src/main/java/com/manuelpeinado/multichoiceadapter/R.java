package com.manuelpeinado.multichoiceadapter;

public final class R {
    public static final class attr {
        public static final int checkableImageViewStyle=0x7f010003;
        public static final int itemClickInActionMode=0x7f01001a;
        public static final int multiChoiceAdapterStyle=0x7f010009;
    }
    public static final class drawable {
        public static final int mca__gallery_selector=0x7f02009d;
        public static final int mca__grid_item_fg_pressed=0x7f02009e;
        public static final int mca__list_item_selector=0x7f02009f;
    }
    public static final class plurals {
        public static final int selected_items=0x7f0a0006;
    }
    public static final class style {
        public static final int MultiChoiceAdapter_DefaultCheckableImageViewStyle=0x7f0c000e;
        public static final int MultiChoiceAdapter_DefaultSelectedItemStyle=0x7f0c000f;
    }
    public static final class styleable {
        public static final int[] CheckableImageView={
            0x1010109
        };
        public static final int CheckableImageView_android_foreground=0;
        public static final int[] MultiChoiceAdapter={
            0x7f01001a
        };
        public static final int MultiChoiceAdapter_itemClickInActionMode=0;
    }
}
