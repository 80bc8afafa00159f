package restcontroller;

/**
 * 接口ID
 */
public class R {
    public static class ID2024092509142601 {
        public static class v1 {
        }
    }
}
