package unnamed;

/**
 * 路况播报的参数，VNSoundPlayerNaviSpots.TrfSetParameter 的参数类型（该方法尚不读取任何参数）。
 */
public class SoundParameter {
}
