/*
 * Holds the fixed settings of one ad measurement session: creative type, render mode, impression
 * owner, video owner, an enabled flag and a random session id. create checks the creative type
 * before building. The id is the key under which ImpressionTracker publishes events.
 */
package cylalix;

import java.util.UUID;

public final class AdSessionContext {
    public final CreativeType creativeType;
    public final RenderMode renderMode;
    public final Owner impressionOwner;
    public final Owner videoOwner;
    public final boolean enabled;
    /**
     * Each instance gets a fresh random UUID.
     */
    public final String sessionId = UUID.randomUUID().toString();

    public AdSessionContext(CreativeType creativeType, Owner videoOwner) {
        RenderMode renderMode = RenderMode.BEGIN_TO_RENDER;
        Owner impressionOwner = Owner.NATIVE;

        this.creativeType = creativeType;
        this.renderMode = renderMode;
        this.impressionOwner = impressionOwner;

        if (videoOwner == null) {
            // A null video owner becomes NONE, so the field is never null.
            this.videoOwner = Owner.NONE;
        } else {
            this.videoOwner = videoOwner;
        }

        this.enabled = false;
    }

    public static AdSessionContext create(CreativeType creativeType, Owner videoOwner) {
        // The impression owner is always NATIVE here, so DEFINED_BY_JAVASCRIPT is rejected.
        if (creativeType == CreativeType.DEFINED_BY_JAVASCRIPT)
            throw new IllegalArgumentException(
                    "ImpressionType/CreativeType can only be defined as DEFINED_BY_JAVASCRIPT if Impression Owner is JavaScript"
            );

        return new AdSessionContext(creativeType, videoOwner);
    }

    public String getSessionId() {
        return sessionId;
    }
}
