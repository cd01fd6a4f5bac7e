package jp.co.nt.Shift_Alarm;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int btnBack=0x7f06001e;
        public static final int btnSET=0x7f060008;
        public static final int btnStart=0x7f06001d;
        public static final int btnStop=0x7f060009;
        public static final int digitalClock1=0x7f060003;
        public static final int etShift=0x7f060015;
        public static final int linearLayout1=0x7f060005;
        public static final int linearLayout2=0x7f060000;
        public static final int linearLayout3=0x7f060012;
        public static final int linearLayout4=0x7f06000a;
        public static final int linearLayout5=0x7f06001c;
        public static final int linearLayout6=0x7f060013;
        public static final int linearLayout7=0x7f060018;
        public static final int linearLayout8=0x7f06000f;
        public static final int linearLayout9=0x7f060010;
        public static final int rdoGain=0x7f06001a;
        public static final int rdoGrDirection=0x7f060019;
        public static final int rdoLose=0x7f06001b;
        public static final int textView1=0x7f060004;
        public static final int textView2=0x7f060002;
        public static final int textView3=0x7f060014;
        public static final int textView4=0x7f060016;
        public static final int textView5=0x7f060017;
        public static final int textView6=0x7f06000d;
        public static final int tpBase=0x7f060011;
        public static final int tvExecDate=0x7f06000b;
        public static final int tvExecHH=0x7f06000c;
        public static final int tvExecMM=0x7f06000e;
        public static final int tvOFF=0x7f060007;
        public static final int tvON=0x7f060006;
        public static final int tvYMD=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int operation=0x7f030001;
    }
    public static final class raw {
        public static final int alarm1=0x7f040000;
        public static final int chimes=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
