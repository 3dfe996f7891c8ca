package fentario.mchatcore.model.publicgroup;

/**
 * Sort order asked for when fetching gallery media.
 */
public enum TGalleryGetMediaOrder {
    /**
     * sort by last add media
     */
    ELATEST,
    /**
     * sort by hotest media
     */
    EHOTTEST
}
