// Stands for no outside part: pieces the device, play and LeChange stand-ins share (their worker threads and generated pictures).
package standin;

public final class StandIn {
    private StandIn() {
    }

    /** Stops a stand-in's worker thread; it has ended when this returns (unless called from it). */
    public static void stop(Thread worker) {
        if (worker == null || worker == Thread.currentThread()) {
            return;
        }
        worker.interrupt();
        try {
            worker.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A picture of width x height grey levels, a gradient that moves with seq. */
    public static byte[] picture(int width, int height, int seq) {
        byte[] picture = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture[y * width + x] = (byte) (x * 4 + y * 2 + seq * 3);
            }
        }
        return picture;
    }
}
