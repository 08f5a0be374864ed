package app.offerwall

/** Receiver of the carousel's campaign events. */
interface CampListener
