// Stand-in for the mixi SDK's MixiContainerFactory: a plain sign-in stand-in, no network.
package jp.oblato.android.sdk;

public class MixiContainerFactory {

    public static MixiContainer getContainer(Config config) {
        return new MixiContainer();
    }
}
