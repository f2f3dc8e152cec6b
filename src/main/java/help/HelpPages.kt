package help

import androidx.fragment.app.Fragment
import com.mitevo.phoenix.R

/** The three pages of the TV help. */
class HelpPageOneFragment : Fragment(R.layout.fragment_tv_help_page_one)

class HelpPageTwoFragment : Fragment(R.layout.fragment_tv_help_page_two)

class HelpPageThreeFragment : Fragment(R.layout.fragment_tv_help_page_three)
