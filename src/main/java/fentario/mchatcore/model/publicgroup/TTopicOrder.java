package fentario.mchatcore.model.publicgroup;

/**
 * Sort order asked for when fetching topics.
 */
public enum TTopicOrder {
    /**
     * sort by last topic
     */
    ELATEST,
    /**
     * sort by hotest topic
     */
    EHOTTEST
}
