package m0

/** A media player, as the library branch of ParamClickListener takes it. */
interface K
