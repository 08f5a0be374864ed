package P

typealias m_2 = androidx.core.view.OnApplyWindowInsetsListener
