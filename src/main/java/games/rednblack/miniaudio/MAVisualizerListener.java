package games.rednblack.miniaudio;

/**
 * A simple interface, that has a callback for the visualizer, to get notified about the sound buffer.
 */
public interface MAVisualizerListener {
    /**
     * @param data      audio buffer data
     * @param samples   number of samples in this data
     * @param channels  number of channels in this data
     */
    void onVisualizerData (float[] data, int samples, int channels);
}
