package app.support;

public abstract class ProgressListener extends p7.i_2 {
    public abstract void onPercentChanged(int percent);

    @Override
    public void h(p7.a_2 task, int currentOffset, int totalLength) {
        // Truncates the percentage, for example 512 of 2048 gives 25. A total of 0 gives 0 or
        // Integer.MAX_VALUE, from float NaN or Infinity.
        onPercentChanged((int) (0.0f + currentOffset / (float) totalLength * 100));
    }

    @Override
    public void f(p7.a_2 task, int currentOffset, int totalLength) {

    }

    @Override
    public void g(p7.a_2 task, int oldOffset, int newOffset) {

    }

    @Override
    public void k(p7.a_2 task) {

    }
}
